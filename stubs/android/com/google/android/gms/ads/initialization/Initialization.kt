/* Stand-ins for Google Mobile Ads' start-up callback (see MobileAds.kt). */
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
