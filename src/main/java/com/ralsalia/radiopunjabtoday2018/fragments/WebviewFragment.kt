/*
 * Shows one of a fixed set of pages in a WebView, chosen by the "text" argument, which also
 * becomes the toolbar title. The WebViewClient shows the progress bar from the start of each page
 * load until it finishes. The label "Version" instead hides the WebView and shows the c1 layout,
 * and a label that matches no case leaves an empty WebView with nothing loaded.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils

class WebviewFragment:Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_social_view,container,false)
        val webView= view.findViewById<WebView>(R.id.web_view)
        // Required: the !! at the first comparison throws if the bundle has no "text".
        val txt = arguments!!.getString("text")
        val c1= view.findViewById<ConstraintLayout>(R.id.c1)
        val webSettings=webView.settings
        // Without this, script-driven pages would load but their JavaScript would not run.
        webSettings.javaScriptEnabled=true
        val progress = view.findViewById<ProgressBar>(R.id.web_progress)
        val titleView = (activity as HomeActivity).findViewById<TextView>(R.id.tv_title)
        titleView.text=txt
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        webView.webViewClient=object :WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progress.visibility=View.VISIBLE
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progress.visibility=View.GONE
            }
        }
        // Default state is the web page shown and c1 hidden; only the "Version" branch swaps them.
        webView.visibility=View.VISIBLE
        c1.visibility=View.GONE
        // matches needs the whole string to fit the pattern, and none of these labels contains
        // regex metacharacters, so each test is an exact, case-sensitive comparison: "website"
        // matches nothing.
        if (txt!!.matches("Website".toRegex())){
            webView.loadUrl("https://www.station.example/")
        }else if (txt.matches("Facebook".toRegex())){
            webView.loadUrl("https://m.facebook.com/stationpage/")
        }else if (txt.matches("YouTube".toRegex())){
            webView.loadUrl("https://www.youtube.com/channel/CHANNEL_ID")
        }else if (txt.matches("Our Team".toRegex())){
            webView.loadUrl("https://www.station.example/?page_id=497")
        }else if (txt.matches("Privacy Policy".toRegex())){
            webView.loadUrl("https://www.station.example/PRIVACYPOLICY.htm")
        } else if (txt.matches("Terms And Conditions".toRegex())){
            webView.loadUrl("https://www.station.example/PRIVACYPOLICY.htm")
        }else if (txt.matches("Version".toRegex())){
            c1.visibility=View.VISIBLE
            webView.visibility=View.GONE
        }
        val adView = view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(),adView)
        return view
    }
}
