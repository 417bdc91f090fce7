/*
 * Shows a list of News items that the caller supplies, with no network request. onCreateView reads
 * the list from the serializable "news" argument and hands it to a ShowNewsListAdapter in a
 * vertical RecyclerView. It also sets the HomeActivity menu icon to back, titles the bar "News"
 * and loads an ad.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowNewsListAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.models.News

import java.util.ArrayList

class ShowAllNewsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The shared show_all_video layout supplies both rv_video_list and adView.
        val view= inflater.inflate(R.layout.show_all_video, container, false)

        // Arguments must be set and must hold an ArrayList<News> under "news"; otherwise the !! or
        // the cast throws.
        val newsList=arguments!!.getSerializable("news") as ArrayList<News>

        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        (activity as HomeActivity).findViewById<TextView>(R.id.tv_title).text = "News"
        val rvVideoList=view.findViewById<RecyclerView>(R.id.rv_video_list)
        rvVideoList.layoutManager=LinearLayoutManager(activity)
        rvVideoList.adapter=ShowNewsListAdapter(activity!!,newsList,"ShowAllNews")

        // show advertise
        val adView=view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(),adView)

        return view
    }

}
