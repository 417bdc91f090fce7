/*
 * Parses a successful JSON video response into Video items appended to HomeFragment's videoList
 * and attaches a ShowVideoListAdapter to rvVideo. The adapter gets a callback that ends
 * PlayerService and sets the fragment's pause flag. On a false flag, only the progress bar is
 * hidden and the message is logged.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.content.Intent
import android.util.Log
import android.view.View

import com.ralsalia.radiopunjabtoday2018.adapters.ShowVideoListAdapter
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.models.Video
import com.ralsalia.radiopunjabtoday2018.service.PlayerService

import org.json.JSONObject

class VideoResponseCallback(private val fragment: HomeFragment) : ConnectionCallBack {

    override fun onResponse(flag: Boolean, msg: String, response: String?) {
        fragment.progressBar.visibility = View.GONE
        // A failed request brings a null response.
        Log.i("RES", response ?: msg)
        if (flag) {
            val res = JSONObject(response!!)
            val jsonArray = res.optJSONArray("video")
            // optJSONArray returns null when "video" is missing, and the !! then throws. A missing
            // id or category_id reads as 0 and a missing string as empty.
            for (i in 0 until jsonArray!!.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                fragment.videoList.add(
                        Video(
                                videoId = jsonObject.optInt("id"),
                                videoTitle = jsonObject.optString("title"),
                                videoPath = jsonObject.optString("url"),
                                categoryId = jsonObject.optInt("category_id")
                        )
                )

            }

            // Without an attached activity the adapter is null, so rvVideo shows no list.
            val adapter = fragment.activity?.let {
                ShowVideoListAdapter(it, fragment.videoList, "Home", object : ShowVideoListAdapter.onClick {
                    // Stops the radio player before a video is opened
                    override fun stopService() {
                        val serviceIntent = Intent(fragment.context, PlayerService::class.java)
                        // activity!! throws if the fragment has been detached by the time a list
                        // item triggers this callback.
                        fragment.activity!!.stopService(serviceIntent)
                        fragment.pause = true

                    }
                })
            }
            fragment.rvVideo.adapter = adapter


        }
    }

}
