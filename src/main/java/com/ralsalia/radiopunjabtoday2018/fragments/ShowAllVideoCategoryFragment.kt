/*
 * Shows the video categories, in the same way as the audio category screen. onCreateView inflates
 * the shared list layout, retitles the HomeActivity bar, shows the progress bar and requests
 * category/video. The ConnectionCallBack hides the bar and turns each entry of the JSON categories
 * array into a Category, taking its count from video_count. Once the list is filled it installs a
 * ShowVideoCategoryListAdapter, while an ad is loaded into the AdView.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.adapters.ShowVideoCategoryListAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.https.HttpsRequest
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Category

import java.util.ArrayList

import org.json.JSONObject

class ShowAllVideoCategoryFragment : Fragment() {
    lateinit var progressBar: ProgressBar
    /**
     * This list is a field that outlives each view, which is why onCreateView clears it before
     * refetching.
     */
    private var videoCategoryList = ArrayList<Category>()
    private val TAG = "ShowAllVideoCategoryFragment"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // the show_all_video layout also contains the progress bar
        val view = inflater.inflate(R.layout.show_all_video, container, false)
        progressBar = view.findViewById(R.id.progress)

        (activity as HomeActivity).findViewById<TextView>(R.id.tv_title).text = "Category"
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        val rvVideoList = view.findViewById<RecyclerView>(R.id.rv_video_list)
        progressBar.visibility = View.VISIBLE
        // Clearing matters when the view is rebuilt from the back stack: without it, 4 fetched
        // categories would be appended again and show as 8 rows.
        videoCategoryList.clear()
        rvVideoList.layoutManager = LinearLayoutManager(activity)
        HttpsRequest(IStreamConstants.BASE_PATH + "category/video").stringGetJson(TAG, object : ConnectionCallBack {
            override fun onResponse(flag: Boolean, msg: String, response: String?) {
                // This runs before the flag check, so a failed request also hides the spinner and
                // leaves the list empty.
                progressBar.visibility = View.GONE
                Log.i("RES", response ?: msg)
                if (flag) {
                    val jsonObject = JSONObject(response!!)
                    val categoriesJArray = jsonObject.optJSONArray("categories")
                    // Each array element becomes one Category, in order, and optInt yields 0 for a
                    // missing id or video_count.
                    for (i in 0 until categoriesJArray!!.length()) {
                        val obj = categoriesJArray.optJSONObject(i)
                        videoCategoryList.add(
                            Category(
                                obj.optInt("id"),
                                obj.optString("name"),
                                obj.optString("img_path"),
                                obj.optInt("video_count")
                            )
                        )
                    }
                    // When the reply arrives after the fragment is detached, activity is null, so
                    // the method returns before building the adapter and the parsed entries stay
                    // in videoCategoryList.
                    if (activity == null) {
                        return
                    }
                    val adapter = ShowVideoCategoryListAdapter(activity!!, videoCategoryList)
                    rvVideoList.adapter = adapter
                }
            }
        })
        val adView = view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(), adView)
        return view
    }

}
