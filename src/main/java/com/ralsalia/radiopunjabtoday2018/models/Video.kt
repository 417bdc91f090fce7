/*
 * Video record whose title, path and categoryId can be reassigned, while videoId stays fixed.
 */
package com.ralsalia.radiopunjabtoday2018.models

class Video(
        val videoId: Int,
        var videoTitle: String,
        var videoPath: String,
        var categoryId: Int
)
