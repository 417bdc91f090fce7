/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt
 * here: only the members this app calls. Nothing is fetched and nothing is shown; every load
 * answers "no fill" on the main thread, as the SDK does when it has no ad.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        main.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    internal val main by lazy { Handler(Looper.getMainLooper()) }

    internal fun noFill() = LoadAdError(3, "No fill.")
}
