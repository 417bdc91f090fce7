/* Stand-ins for Google Mobile Ads' requests, errors and callbacks (see MobileAds.kt). */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}
