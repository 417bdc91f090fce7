/*
 * Binds a list of Category items into rows of the shared audio category layout and opens a
 * category's track list when a row is tapped. Each row hides the player controls and shows the
 * name, a "Total Song :" count and an image loaded by Glide. Tapping a row builds a
 * ShowAllAudioListFragment with category_id and category_name as arguments. It swaps that fragment
 * into frm_layout of the hosting HomeActivity and adds it to the back stack. The click casts
 * context to HomeActivity, so the adapter must be created with that activity as its context.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllAudioListFragment
import com.ralsalia.radiopunjabtoday2018.models.Category

class ShowAudioCategoryAdapter(
    private val context: Context,
    private val audioCategoryList: ArrayList<Category>
) :
    RecyclerView.Adapter<ShowAudioCategoryAdapter.ViewHolder>() {


    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.audio_category_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return audioCategoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.i("GET_AUDIOOOOO","AUDIO")
        // The layout is shared with the track list, so every bind hides the player controls and
        // shows the count view.
        holder.tvStartTime.visibility = View.GONE
        holder.tvEndTime.visibility = View.GONE
        holder.seek.visibility = View.GONE
        holder.ivAudioPlay.visibility = View.GONE
        holder.ivMore.visibility = View.GONE
        holder.tvAudioCount.visibility = View.VISIBLE
        holder.tvAudioName.text = audioCategoryList[position].name
        holder.tvAudioCount.text = "Total Song :"+audioCategoryList[position].count
        // With DiskCacheStrategy.NONE and skipMemoryCache(true), Glide fetches imgPath again each
        // time a row is bound.
        Glide
            .with(context)
            .load(audioCategoryList[position].imgPath)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.ivAudioImg)

        // The listener reads the list at the position given to this bind.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val fragment = ShowAllAudioListFragment()
                val bundle = Bundle()
                bundle.putInt("category_id",audioCategoryList[position].id)
                bundle.putString("category_name",audioCategoryList[position].name)
                // replace drops whatever fragment is in frm_layout. addToBackStack lets Back
                // return to the category list. commitAllowingStateLoss also commits after the
                // activity has saved its state.
                fragment.arguments = bundle
                (context as HomeActivity).supportFragmentManager.beginTransaction().replace(R.id.frm_layout,fragment)
                    .addToBackStack("fragBack").commitAllowingStateLoss()
            }
        })
    }

    /**
     * Views are looked up once per inflated row. tvAudioCount reads tv_video_count, because the
     * layout is shared.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAudioImg: ImageView = view.findViewById(R.id.video_img)
        val tvAudioName: TextView = view.findViewById(R.id.tv_audio_name)
        val tvAudioCount: TextView = view.findViewById(R.id.tv_video_count)
        val ivAudioPlay : ImageView = view.findViewById(R.id.iv_audio_play)
        val ivMore : ImageView = view.findViewById(R.id.iv_more)
        val tvStartTime : TextView = view.findViewById(R.id.tv_start)
        val tvEndTime : TextView = view.findViewById(R.id.tv_end)
        val seek : SeekBar = view.findViewById(R.id.seek)
    }
}
