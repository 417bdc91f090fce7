/*
 * Shows a fixed list of four social links in a RecyclerView through SocialAdapter, sets the
 * HomeActivity menu icon to back and loads an ad. Unlike the other list fragments, it leaves the
 * title text unchanged.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.SocialAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils

class ShowAllSocialFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.show_all_video, container, false)
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        val socialName= arrayOf("Website","Facebook","YouTube","Email us")
        // This array stays parallel to socialName: the icon at index i belongs to the name at
        // index i, so a new link must go into both arrays at the same position.
        val socialIcon= arrayOf(R.drawable.website,R.drawable.facebook,R.drawable.youtube,R.drawable.email_us)
        val rvVideoList=view.findViewById<RecyclerView>(R.id.rv_video_list)
        rvVideoList.layoutManager=LinearLayoutManager(activity)
        rvVideoList.adapter=SocialAdapter(activity!!,socialName,socialIcon)

        // show advertise
        val adView=view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(),adView)

        return view
    }

}
