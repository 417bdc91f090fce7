/*
 * Requests and releases music-stream audio focus through the system AudioManager and passes focus
 * changes on to an optional listener. requestFocus registers this same object as the change
 * callback, so onAudioFocusChange only fires after a request. abandonFocus must pass that same
 * instance to release it. Loss reports carry true only when the system allows ducking.
 */
package com.ralsalia.radiopunjabtoday2018.service

import android.content.Context
import android.media.AudioManager
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamFocusableListener

class AudioFocusHelper(ctx: Context, private val mFocusable: IStreamFocusableListener?) : AudioManager.OnAudioFocusChangeListener{

    private val mAM: AudioManager


    init {

        // Get the system audio manager
        mAM = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    // Request for audio focus
    fun requestFocus(): Boolean {

        val result = mAM.requestAudioFocus(this, // Use the music stream.
                AudioManager.STREAM_MUSIC, // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)

        // Any result other than GRANTED, such as FAILED, yields false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
    }

    fun abandonFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // With no listener, every focus change is silently dropped.
        if(mFocusable == null) return

        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> mFocusable.onGainedAudioFocus()

            AudioManager.AUDIOFOCUS_LOSS -> mFocusable.onLostAudioFocus(false)

            // Transient loss is reported exactly like permanent loss, so the listener cannot tell
            // them apart.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> mFocusable.onLostAudioFocus(false)

            // Focus lost, but playback may continue at a lowered volume
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> mFocusable.onLostAudioFocus(true)
        }
    }
}
