/*
 * Immutable news item of four strings, Serializable for passing between components.
 */
package com.ralsalia.radiopunjabtoday2018.models

import java.io.Serializable

class News(
        val title: String,
        val detail: String,
        val imgUrl: String,
        val dateTime: String
) : Serializable
