/*
 * Lists Video items and, on a tap, opens a PlayVideoFragment for that video after shutting down
 * any audio playback. Every row hides its subtitle and loads a thumbnail whose URL comes from the
 * video id parsed out of videoPath. A tap calls clickListener.stopService first, then clears the
 * static playing flags of BackgroundService and PlayerService and asks both services to stop. Only
 * then does the fragment replace frm_layout on the back stack. As in the other adapters, context
 * is cast to HomeActivity only when a row is tapped.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.ralsalia.radiopunjabtoday2018.fragments.PlayVideoFragment
import com.ralsalia.radiopunjabtoday2018.models.Video
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService

import java.util.ArrayList

/**
 * text picks the row layout: audio_item when it is exactly "Home", video_list_item otherwise.
 * clickListener is told before playback services are stopped.
 */
class ShowVideoListAdapter(private val context: Context, private val videoList: ArrayList<Video>,val text :String,private val clickListener: onClick) :
    RecyclerView.Adapter<ShowVideoListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAudioImg = view.findViewById(R.id.video_img) as ImageView
        val tvSongName = view.findViewById(R.id.tv_audio_name) as TextView
        val tvSubTitle = view.findViewById(R.id.tv_video_count) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // viewType is ignored, so all rows of one adapter share the layout chosen by text.
        return if (text.matches("Home".toRegex())) {
            val view = LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false)
            ViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvSongName.text = videoList[position].videoTitle


        // Hidden on every bind, so rows show only the title and thumbnail.
        holder.tvSubTitle.visibility = View.GONE



        val videoPath  = videoList[position].videoPath

        // For a videoPath ending in watch?v=abc123, queryIndex points at the '?', the substring is
        // ?v=abc123, and removing ?v= leaves abc123. Anything after the id, such as ?v=abc&t=5,
        // stays in videoId as abc&t=5.
        val queryIndex = videoPath.indexOf("?", 0 , false);

        var videoId = videoPath.substring(queryIndex);

        videoId = videoId.replace("?v=", "")
        Log.i("PATHH",videoId)

        // The thumbnail URL is built by splicing the parsed id into a fixed image path.
        val imgPath = "https://img.youtube.com/vi/"+videoId+"/mqdefault.jpg"
        Log.i("IMG_PATH",imgPath)
        // Caching is disabled, so the thumbnail is fetched again on each bind.
        Glide.with(context).load(imgPath).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(holder.ivAudioImg)


        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The listener runs before the flags and services are touched, so it still sees
                // the earlier playback state.
                clickListener.stopService()
                // These flags are static fields shared with the services; clearing them here
                // updates them at once, without waiting for the services to shut down.
                BackgroundService.isAudioPlay = false
                PlayerService.isStartedPlay = false
                val intent = Intent(context, PlayerService::class.java)
                context.stopService(intent)
                val back = Intent(context, BackgroundService::class.java)
                context.stopService(back)

                val fragment = PlayVideoFragment()
                val bundle = Bundle()
                bundle.putString("video_url", videoList[position].videoPath)
                bundle.putString("video_name", videoList[position].videoTitle)
                // Despite the key name, this carries the parsed video id, not an image URL.
                bundle.putString("img_path",videoId)
                fragment.arguments = bundle
                (context as HomeActivity).supportFragmentManager.beginTransaction().replace(
                    R.id.frm_layout,
                    fragment
                ).addToBackStack("fragBack").commitAllowingStateLoss()
            }
        })

    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    /**
     * Implemented by the creator so it can stop its own playback before the video fragment opens.
     */
    interface onClick{
        fun stopService()
    }
}
