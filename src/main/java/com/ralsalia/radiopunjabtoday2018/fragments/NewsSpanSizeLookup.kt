/*
 * Gives the first news grid item 4 spans and every later item 2 spans, so the first item is twice
 * as wide.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager

internal class NewsSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        Log.i("POS", "" + position)
        return if (position != 0) {
            2
        } else {
            4
        }
    }

}
