/*
 * Checks the first Home screen: after launch the app is marked online and Home is shown with an
 * eight-row side menu. The three lists fill from Station's default responses, and a failed audio
 * request leaves the rest of the screen working.
 */
package com.ralsalia.radiopunjabtoday2018

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.service.SettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun splashOpensHomeWithItsFragmentAndMenu() {
        // Station is built only for its default routes; this test reads nothing from it.
        Station()
        val home = launchHome()
        assertTrue(SettingManager.getOnline(home))
        assertTrue(home.shown() is HomeFragment)
        assertEquals(8, home.findViewById<RecyclerView>(R.id.rv_navigation_item).adapter!!.itemCount)
    }

    /**
     * Two audio items, three news and two videos come from the default routes; the first news
     * takes span 4 in the grid and the next two take span 2 each.
     */
    @Test
    fun homeShowsTheLatestAudioThreeNewsInTheGridAndTheVideos() {
        Station()
        val fragment = launchHome().shown() as HomeFragment
        idleUntil { fragment.rvAudio.childCount == 2 && fragment.rvNews.childCount == 3 && fragment.rvVideo.childCount == 2 }
        fun RecyclerView.texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("Morning", "Evening"), fragment.rvAudio.texts(R.id.tv_audio_name))
        assertEquals(listOf("News 1", "News 2", "News 3"), fragment.rvNews.texts(R.id.tv_desc))
        assertEquals(listOf("01 Dec", "02 Dec", "03 Dec"), fragment.rvNews.texts(R.id.tv_date_time))
        assertEquals(listOf("Clip one", "Clip two"), fragment.rvVideo.texts(R.id.tv_audio_name))
        val spans = (fragment.rvNews.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(4, 2, 2), (0..2).map { spans.getSpanSize(it) })
    }

    @Test
    fun homeStaysUpWhenTheAudioRequestFailsAndShowsFewerThanThreeNews() {
        val station = Station()
        // The audio route is removed so that request fails, and news is cut to two items to check
        // a grid with fewer than three.
        station.routes.remove("audio")
        station.routes["news"] = """{"items":[${(1..2).joinToString(",") { Station.news(it, station.file("n$it.png")) }}]}"""
        val fragment = launchHome(loaded = 2).shown() as HomeFragment
        // Also waits until the audio request was made, so the empty audio list below is not merely
        // early.
        idleUntil { station.paths.contains("audio") && fragment.rvNews.childCount == 2 && fragment.rvVideo.childCount == 2 }
        settle()
        assertEquals(0, fragment.rvAudio.childCount)
    }
}
