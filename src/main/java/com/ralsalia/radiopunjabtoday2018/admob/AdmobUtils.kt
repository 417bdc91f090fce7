/*
 * Loads and displays Google Mobile Ads banner and interstitial ads through companion-object
 * functions that share one AdRequest. A banner is loaded into a caller-supplied AdView, and its
 * listener only logs the outcome. An interstitial is loaded by loadInterstitial, stored in
 * mInterstitialAd and handed straight to showInterstitials. That function attaches a full-screen
 * callback before showing, and the callback clears the shared field when the ad closes or fails.
 */
package com.ralsalia.radiopunjabtoday2018.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService

class AdmobUtils {
    companion object {
        /**
         * Built once when the companion initializes and reused for every banner and interstitial
         * load.
         */
        private var adRequest: AdRequest = AdRequest.Builder().build()

        /**
         * The context parameter is not read; the listener is attached right after loadAd starts,
         * and its callbacks only log a load failure or success.
         */
        fun AdMob(context: Context?, adView: AdView) {
            try {
                adView.loadAd(adRequest)
                adView.adListener = object : AdListener() {
                    override fun onAdClicked() {
                    }

                    override fun onAdClosed() {
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(
                            "myadmobbanner", "error " + adError.message
                        )
                    }

                    override fun onAdLoaded() {
                        Log.d("admob", "loaded")
                    }

                    override fun onAdOpened() {
                    }
                }
            } catch (e: Exception) {
                // Any exception from loading or attaching the listener is printed and swallowed,
                // so the caller carries on without a banner.
                e.printStackTrace()
            }
        }


        /**
         * Shared state between load and show: set when a load succeeds, and reset to null on load
         * failure, dismissal or show failure, so non-null means an ad is held for showing.
         */
        var mInterstitialAd: InterstitialAd? = null


        // Loads an interstitial and shows it as soon as it has loaded.
        @JvmStatic
        fun loadInterstitial(context: Activity?) {
            try {
                // A null activity makes context!! throw, which the catch below logs, so no load
                // happens; otherwise the result arrives later through the callback.
                InterstitialAd.load(
                    context!!,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {

                            Log.d("myadmob", adError.toString())
                            mInterstitialAd = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            Log.d("admob", "'Ad was loaded.'")
                            // The ad is stored before showInterstitials runs because that function
                            // reads only this field, not the callback argument.
                            mInterstitialAd = interstitialAd
                            if (context != null) {
                                showInterstitials(context)
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("admob", "error  " + e.message)
            }
        }

        @JvmStatic
        fun showInterstitials(activity: Activity) {
            if (mInterstitialAd != null) {
                // The callback is attached before show so its reset of mInterstitialAd applies to
                // this display, and the next call finds null until another load completes.
                mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(BackgroundService.TAG, "Ad was clicked.")
                    }

                    override fun onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(BackgroundService.TAG, "Ad dismissed fullscreen content.")
                        mInterstitialAd = null
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when ad fails to show.
                        Log.e(BackgroundService.TAG, "Ad failed to show fullscreen content.")
                        mInterstitialAd = null
                    }

                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(BackgroundService.TAG, "Ad recorded an impression.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(BackgroundService.TAG, "Ad showed fullscreen content.")
                    }
                }
            }
            // When nothing is loaded this only logs; it does not start a new load.
            if (mInterstitialAd != null) {
                mInterstitialAd?.show(activity)
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.")
            }

            try {

                Log.d("zma", "zma show")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
