/*
 * Shows a single news item built entirely from the arguments bundle: an image loaded by URL
 * through Glide, a date string, and a title and description parsed as HTML. It also sets the
 * host's toolbar title to a fixed label and its menu icon to a back arrow, so the host must be
 * HomeActivity.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils

class ShowNewsDetailFragment: Fragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.news_detail,container,false)
        val news_img = view.findViewById<ImageView>(R.id.iv_news_img)
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        val tv_date_time = view.findViewById<TextView>(R.id.tv_date_time)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_desc = view.findViewById<TextView>(R.id.tv_desc)
        val titleView = (activity as HomeActivity).findViewById<TextView>(R.id.tv_title)
        titleView.text="News"
        Glide.with(activity!!).load(arguments!!.getString("imgUrl")).into(news_img)
        tv_date_time.text = arguments!!.getString("dateTime")
        // From API 24 the fromHtml overload that takes a flag is used; older versions only have
        // the one-argument form, which gives the same legacy rendering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tv_title.text = Html.fromHtml(arguments!!.getString("title"),Html.FROM_HTML_MODE_LEGACY)
            tv_desc.text = Html.fromHtml(arguments!!.getString("desc"),Html.FROM_HTML_MODE_LEGACY) }
        else{
            tv_title.text = Html.fromHtml(arguments!!.getString("title"))
            tv_desc.text = Html.fromHtml(arguments!!.getString("desc"))
        }
        val adView= view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(),adView)
        return view
    }
}
