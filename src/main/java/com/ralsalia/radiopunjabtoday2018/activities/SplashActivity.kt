/*
 * Shows the splash layout, starts the ads library and marks the app online, then opens
 * HomeActivity after a fixed delay of 3000 ms. A Handler posts the runnable, and onDestroy removes
 * it so it cannot fire after the activity is gone.
 */
package com.ralsalia.radiopunjabtoday2018.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.service.SettingManager

class SplashActivity : AppCompatActivity() {
        private val SPLASH_DELAY: Long = 3000
        private var mDelayHandler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        MobileAds.initialize(this) { }

          mDelayHandler= Handler()
          mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
        SettingManager.setOnline(this,true)
    }



     internal val mRunnable: Runnable = Runnable {
         // If the activity is already finishing, HomeActivity is not started.
         if (!isFinishing) {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
     override fun onDestroy()
    {
        if ( mDelayHandler !=null){
            mDelayHandler!!.removeCallbacks(mRunnable)

        }
        super.onDestroy()
    }
}
