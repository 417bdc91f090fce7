/*
 * Shows one category's videos as a list that grows page by page from the server as the user
 * scrolls. onCreateView reads the category id and name from the arguments, binds the adapter to
 * the shared videoList and asks for page 1. callApi requests a page and passes a successful
 * response to loadData, which appends the videos, advances currentPage and records lastPage.
 * isLoaded gates the scroll listener: it stays false until a response arrives and is cleared each
 * time a scroll starts a request.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.app.Activity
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
import com.ralsalia.radiopunjabtoday2018.adapters.ShowVideoListAdapter
import com.ralsalia.radiopunjabtoday2018.admob.AdmobUtils
import com.ralsalia.radiopunjabtoday2018.https.HttpsRequest
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.models.Video

import org.json.JSONObject

class ShowAllVideoListFragment:Fragment(){
    private val TAG = "ShowAllVideoListFragment"
    private lateinit var progress:ProgressBar
    private lateinit var rvVideoList: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private var categoryId = 0
    /**
     * Passed to the adapter as the same list object; loadData appends to it in place and then
     * notifies the adapter.
     */
    val videoList = ArrayList<Video>()
    private lateinit var adapter: ShowVideoListAdapter
    /**
     * Next page to request; starts at 1 and rises by one for each successfully parsed page.
     */
    var currentPage =1
    /**
     * Starts at 1 so the first request always passes the check in callApi; later it is taken from
     * the response's last_page.
     */
    var lastPage =1
    /**
     * Set true when any response arrives, success or failure, and set false when a scroll starts
     * the next request.
     */
    var isLoaded =false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.show_all_video,container,false)
        AdmobUtils.loadInterstitial(context as Activity)
        progress = view.findViewById(R.id.progress)
        // The arguments must carry category_id and category_name; with no bundle the !! throws.
        categoryId = arguments!!.getInt("category_id")
        (activity as HomeActivity).findViewById<ImageView>(R.id.iv_menu).setImageResource(R.drawable.back)
        val titleView = (activity as HomeActivity).findViewById<TextView>(R.id.tv_title)
        titleView.text = arguments!!.getString("category_name")
        rvVideoList = view.findViewById(R.id.rv_video_list)
        layoutManager = LinearLayoutManager(activity)
        rvVideoList.layoutManager=layoutManager
        adapter = ShowVideoListAdapter(activity!!,videoList,"ShowAllVideo",object :ShowVideoListAdapter.onClick{
            override fun stopService() {

            }
        })
        rvVideoList.adapter=adapter
        // Load the next page once the last item becomes visible
        rvVideoList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                Log.i("GET_COUNT", adapter.itemCount.toString())
                Log.i("GET_TOTAL", lastVisiblePosition.toString())
                // True only when the last row is on screen: with 5 items that is position 4.
                if (lastVisiblePosition == adapter.itemCount - 1) {
                    Log.i("ISLOAD", isLoaded.toString())
                    if (isLoaded) {
                        Log.i("CURR_PAGE", currentPage.toString())
                        isLoaded = false
                        callApi(currentPage)
                    }
                }
            }
        })
        callApi(currentPage)
        val adView = view.findViewById<AdView>(R.id.adView)
        AdmobUtils.AdMob(requireActivity(),adView)
        return view
    }
    fun callApi(currentPage:Int){
        Log.i("CURR_PAGE", currentPage.toString())
        Log.i("LAST_PAGE", lastPage.toString())
        // Pages past the last are not requested: with lastPage 3, callApi(4) sends nothing and the
        // progress bar stays hidden.
        if (currentPage<=lastPage){
            progress.visibility=View.VISIBLE
            val request = HttpsRequest(IStreamConstants.BASE_PATH + "category/${categoryId}/video?page=${currentPage}")
            request.stringGetJson(TAG,object :ConnectionCallBack{
                override fun onResponse(flag: Boolean, msg: String, response: String?) {
                    Log.i("RES",response ?: msg)
                    isLoaded=true
                    progress.visibility=View.GONE
                    // The body is parsed only on success, and flag true is taken to mean response
                    // is non-null. loadData has already raised currentPage, so this stores the
                    // same value again.
                    if (flag) this@ShowAllVideoListFragment.currentPage=loadData(response!!)
                }
            })
        }
    }
    fun loadData(response:String):Int{
        val jsonObj = JSONObject(response)
        // Expects {"video":{"data":[...],"last_page":n}}; a missing video object or data array
        // throws here, and each data entry must be an object.
        val videoObj = jsonObj.optJSONObject("video")!!
        val dataArray = videoObj.optJSONArray("data")!!
        for (i in 0 until dataArray.length()){
            val obj = dataArray.optJSONObject(i)
            videoList.add(Video(obj.optInt("id"),obj.optString("title"),obj.optString("url"),obj.optInt("category_id")))
        }
        // Example: page 1 of a response with last_page 3 sets currentPage to 2 and lastPage to 3;
        // after page 3, currentPage is 4, which is past lastPage.
        currentPage+=1
        Log.i("PAGE", currentPage.toString())
        lastPage=videoObj.optInt("last_page")
        adapter.notifyDataSetChanged()
        return currentPage
    }
}
