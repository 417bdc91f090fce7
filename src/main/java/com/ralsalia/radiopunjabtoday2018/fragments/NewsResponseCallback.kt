/*
 * Turns a successful JSON news response into News items appended to HomeFragment's newsList, then
 * shows that list in rvNews on a four-span grid and sets the view-all click handler. It reads and
 * writes the fragment's progressBar, newsList, rvNews and tvViewAllNews directly. On a false flag
 * it only hides the progress bar.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager

import com.ralsalia.radiopunjabtoday2018.adapters.ShowNewsListAdapter
import com.ralsalia.radiopunjabtoday2018.interfaces.ConnectionCallBack
import com.ralsalia.radiopunjabtoday2018.models.News

import org.json.JSONObject

class NewsResponseCallback(val fragment: HomeFragment) : ConnectionCallBack {

    override fun onResponse(flag: Boolean, msg: String, response: String?) {
        fragment.progressBar.visibility = View.GONE
        if (flag) {
            val res = JSONObject(response!!)
            val jsonArray = res.optJSONArray("items")
            // optJSONArray returns null when "items" is missing or not an array, and the !! then
            // throws; a missing field inside an item becomes an empty string through optString.
            for (i in 0 until jsonArray!!.length()) {
                val jsonObject = jsonArray.optJSONObject(i)
                fragment.newsList.add(
                    News(
                        title = jsonObject.optString("title"),
                        detail = jsonObject.optString("content_text"),
                        imgUrl = jsonObject.optString("image"),
                        dateTime = jsonObject.optString("date_published")
                    )
                )

            }

            // Each row has 4 spans, and NewsSpanSizeLookup decides how many of them each item
            // takes.
            val layoutManager = GridLayoutManager(fragment.activity, 4)
            layoutManager.spanSizeLookup = NewsSpanSizeLookup()
            fragment.rvNews.layoutManager = layoutManager
            // If the fragment is detached, activity is null, so the adapter stays null and rvNews
            // is left empty.
            val adapter = fragment.activity?.let {
                ShowNewsListAdapter(it, fragment.newsList, "Home")
            }
            fragment.rvNews.adapter = adapter


            val newsFragment = ShowAllNewsFragment()
            fragment.tvViewAllNews.setOnClickListener(ViewAllNewsClickListener(this,newsFragment))


        }
    }
}
