/*
 * Copies one playback snapshot (time labels, duration and position) into HomeActivity's static
 * views and into the adapter row at HomeFragment.pos. Because it touches views, it has to run on
 * the UI thread. Each run installs a fresh seek bar listener.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.widget.SeekBar
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService

internal class UpdateSongRunnable(
    private val startTime: String?,
    private val endTime: String?,
    private val duration: Int,
    private val currentPosition: Int
) : Runnable {

    override fun run() {
        HomeActivity.tvStartTime.text = startTime
        HomeActivity.tvEndTime.text = endTime
        HomeActivity.seekBr.max = duration
        HomeActivity.seekBr.progress = currentPosition
        // Only user drags seek the player. For example, dragging to 90 seeks to 90000 ms, while
        // the progress set programmatically above is ignored.
        HomeActivity.seekBr.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser)
                    return
                // The seek bar works in seconds, the player in milliseconds
                BackgroundService.mAudioPlayer!!.seekTo(progress * 1000L)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Both times must be non-null here, although the constructor accepts nulls.
        HomeFragment.adapter!!.setStartTime(startTime!!, HomeFragment.pos, endTime!!, duration, currentPosition)
    }
}
