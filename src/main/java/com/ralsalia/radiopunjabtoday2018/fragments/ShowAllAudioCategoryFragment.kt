/*
 * Shows the audio categories fetched from the server. onCreateView inflates the shared list
 * layout, retitles the bar of the host HomeActivity, shows the progress bar and requests
 * category/audio. The ConnectionCallBack hides the bar and parses the JSON reply into Category
 * objects kept in audioCategoryList. It then attaches a ShowAudioCategoryAdapter to the
 * RecyclerView, while an ad is loaded into the layout's AdView.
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
import com.ralsalia.radiopunjabtoday2018.adapters.ShowAudioCategoryAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.https.HttpsRequest
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Category

import java.util.ArrayList

import org.json.JSONObject

class ShowAllAudioCategoryFragment : Fragment() {
    lateinit var progressBar: ProgressBar
    /**
     * This list is a field, so it outlives each view, which is why onCreateView clears it before
     * every request.
     */
    private var audioCategoryList = ArrayList<Category>()
    private val TAG = "ShowAllAudioCategoryFragment"
    /**
     * The host must be a HomeActivity: both title-bar views are found through a cast to it, and
     * any other host fails the cast.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.show_all_video, container, false)

        (activity as HomeActivity).findViewById<TextView>(R.id.tv_title).text = "Category"
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        progressBar = view.findViewById(R.id.progress)
        progressBar.visibility = View.VISIBLE
        // Without this clear, rebuilding the view (for example on return from the back stack)
        // would append the fetched categories again, so 5 categories would show as 10 rows.
        audioCategoryList.clear()
        val rvVideoList = view.findViewById<RecyclerView>(R.id.rv_video_list)
        rvVideoList.layoutManager = LinearLayoutManager(activity)
        HttpsRequest(IStreamConstants.BASE_PATH + "category/audio").stringGetJson(TAG, object : ConnectionCallBack {
            override fun onResponse(flag: Boolean, msg: String, response: String?) {
                // The bar is hidden before the flag check, so it disappears on failure as well as
                // on success.
                progressBar.visibility = View.GONE
                Log.i("RES", response ?: msg)
                if (flag) {
                    val jsonObject = JSONObject(response!!)
                    val categoriesJArray = jsonObject.optJSONArray("categories")
                    for (i in 0 until categoriesJArray!!.length()) {
                        val obj = categoriesJArray.optJSONObject(i)
                        audioCategoryList.add(
                            Category(
                                obj.optInt("id"),
                                obj.optString("name"),
                                obj.optString("img_path"),
                                obj.optInt("audio_count")
                            )
                        )
                    }
                    // If the reply arrives after the fragment is detached, activity is null and no
                    // adapter is built, though the parsed entries stay in the list.
                    if (activity == null) {
                        return
                    }
                    val adapter = ShowAudioCategoryAdapter(activity!!, audioCategoryList)
                    rvVideoList.adapter = adapter
                }
            }
        })
        val adView = view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(), adView)
        return view
    }

}
