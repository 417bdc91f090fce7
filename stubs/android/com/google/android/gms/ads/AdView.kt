/* Stand-in for Google Mobile Ads' banner (see MobileAds.kt): a view that shows nothing. */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var adListener: AdListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, 0)
    }

    fun loadAd(request: AdRequest) {
        MobileAds.main.post { adListener?.onAdFailedToLoad(MobileAds.noFill()) }
    }
}
