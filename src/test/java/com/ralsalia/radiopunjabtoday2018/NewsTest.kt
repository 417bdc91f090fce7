/*
 * Checks the news links from Home. View all lists every news item, four here against Home's three.
 * A row opens its detail with the title, formatted time, text and image URL argument, and the
 * view-all counter cycles.
 */
package com.ralsalia.radiopunjabtoday2018

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllNewsFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowNewsDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @Test
    fun viewAllListsEveryItemAndARowOpensItsDetail() {
        val station = Station()
        // The second item's time is moved past noon, so the detail must show PM.
        station.routes["news"] = station.routes["news"]!!.replace("2026-12-02T09:30", "2026-12-02T12:30")
        val home = launchHome()
        val fragment = home.shown() as HomeFragment
        fragment.tvViewAllNews.performClick()
        val list = { home.shown().view!!.findViewById<RecyclerView>(R.id.rv_video_list) }
        idleUntil { home.shown() is ShowAllNewsFragment && list().childCount > 1 }
        assertEquals(4, list().adapter!!.itemCount)
        list().getChildAt(1).performClick()
        idleUntil { home.shown() is ShowNewsDetailFragment }
        val detail = home.shown().view!!
        assertEquals("News 2", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("12:30:PM 02 Dec 2026", detail.findViewById<TextView>(R.id.tv_date_time).text)
        assertEquals("Text 2", detail.findViewById<TextView>(R.id.tv_desc).text.toString())
        // The image URL travels in the detail fragment's arguments under imgUrl.
        assertEquals(station.file("n2.png"), home.shown().requireArguments().getString("imgUrl"))
    }

    /**
     * From the start value 1, three taps give 2, 3 and then 1 again.
     */
    @Test
    fun everyThirdViewAllCountsBackToOne() {
        Station()
        val fragment = launchHome().shown() as HomeFragment
        val counts = (1..3).map {
            fragment.tvViewAllNews.performClick()
            fragment.viewAllNewsCount
        }
        assertEquals(listOf(2, 3, 1), counts)
    }
}
