/*
 * Callbacks for audio focus changes; canDuck tells whether playback may go on at lower volume.
 */
package com.ralsalia.radiopunjabtoday2018.interfaces

interface IStreamFocusableListener {
    fun onGainedAudioFocus()
    fun onLostAudioFocus(canDuck: Boolean)
}
