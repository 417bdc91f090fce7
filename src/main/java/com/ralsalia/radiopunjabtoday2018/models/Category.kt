/*
 * Immutable category record, Serializable so it can be passed through Java serialization such as
 * Bundle extras.
 */
package com.ralsalia.radiopunjabtoday2018.models

import java.io.Serializable

class Category(
        val id: Int,
        val name: String,
        val imgPath: String,
        val count: Int
) : Serializable
