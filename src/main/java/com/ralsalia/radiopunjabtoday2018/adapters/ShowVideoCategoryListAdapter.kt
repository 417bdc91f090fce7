/*
 * Renders each Category in videoCategoryList as a video_list_item row showing its name, count and
 * image, and turns a tap on the row into navigation. The tap handler builds a
 * ShowAllVideoListFragment and gives it the category's id and name under "category_id" and
 * "category_name". It then replaces the content of frm_layout with that fragment and adds it to
 * the back stack, so back returns to this list. The context is cast to HomeActivity only when a
 * row is tapped, so creating the adapter from another context fails only at click time.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllVideoListFragment
import com.ralsalia.radiopunjabtoday2018.models.Category

import java.util.ArrayList

class ShowVideoCategoryListAdapter(private val context: Context, val videoCategoryList : ArrayList<Category>) : RecyclerView.Adapter<ShowVideoCategoryListAdapter.ViewHolder>() {

    /**
     * Views are looked up once per holder and reused on every bind; each id must exist in
     * video_list_item or the cast throws.
     */
    class ViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val ivAudioImg = view.findViewById(R.id.video_img) as ImageView
        val tvAudioName = view.findViewById(R.id.tv_audio_name) as TextView
        val tvAudioCount = view.findViewById(R.id.tv_video_count) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.video_list_item,parent,false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return videoCategoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Forced visible on every bind because ShowVideoListAdapter inflates the same layout and
        // hides this view.
        holder.tvAudioCount.visibility = View.VISIBLE

        holder.tvAudioName.text = videoCategoryList[position].name
        holder.tvAudioCount.text = "Total Song :"+videoCategoryList[position].count
        // Disk and memory caching are both off, so every bind reloads imgPath.
        Glide.with(context).load(videoCategoryList[position].imgPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.ivAudioImg)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val fragment = ShowAllVideoListFragment()
                val bundle = Bundle()
                // Keys are plain strings, so any reader must use exactly the same spelling.
                bundle.putInt("category_id",videoCategoryList[position].id)
                bundle.putString("category_name",videoCategoryList[position].name)
                fragment.arguments = bundle
                (context as HomeActivity).supportFragmentManager.beginTransaction().replace(R.id.frm_layout, fragment).addToBackStack("fragBack").commitAllowingStateLoss()

            }
        })

    }
}
