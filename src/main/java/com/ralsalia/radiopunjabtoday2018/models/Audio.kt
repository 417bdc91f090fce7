/*
 * Audio item with a fixed id. Since isPlaying has a default and audioDate follows it, omitting
 * isPlaying requires passing audioDate by name.
 */
package com.ralsalia.radiopunjabtoday2018.models

class Audio(
        val audioId: Int,
        var audioTitle: String,
        var audioSubTitle: String,
        var audioPath: String,
        var imgPath: String,
        var isPlaying: Boolean = false,
        var audioDate: String
)
