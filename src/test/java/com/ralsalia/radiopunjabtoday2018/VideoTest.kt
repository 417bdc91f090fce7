package com.ralsalia.radiopunjabtoday2018

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.fragments.PlayVideoFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllVideoCategoryFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllVideoListFragment
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val station = Station()

    private fun HomeActivity.list(): RecyclerView = shown().view!!.findViewById(R.id.rv_video_list)

    /**
     * Home, then its link to the video categories, then the one category, whose two pages the
     * station serves from [pages] (a missing one fails).
     */
    private fun openCategory(vararg pages: String): HomeActivity {
        station.routes["category/video"] = """{"categories":[{"id":4,"name":"Concerts","img_path":"","video_count":3}]}"""
        pages.forEachIndexed { i, items -> station.routes["category/4/video?page=${i + 1}"] = """{"video":{"data":[$items],"last_page":2}}""" }
        val home = launchHome()
        home.findViewById<View>(R.id.tv_view_all_video).performClick()
        idleUntil { home.shown() is ShowAllVideoCategoryFragment && home.list().childCount == 1 }
        assertEquals("Total Song :3", home.list().getChildAt(0).findViewById<TextView>(R.id.tv_video_count).text)
        home.list().getChildAt(0).performClick()
        return home
    }

    @Test
    fun videoCategoriesOpenAListThatPagesInUpToTheLastPage() {
        val home = openCategory("${Station.video(1, "One")},${Station.video(2, "Two")}", Station.video(3, "Three"))
        idleUntil { home.shown() is ShowAllVideoListFragment && home.list().childCount == 3 }
        home.list().scrollBy(0, 500)
        settle()
        assertEquals(listOf("category/4/video?page=1", "category/4/video?page=2"), station.paths.filter { it.startsWith("category/4/") })
        assertEquals(listOf("One", "Two", "Three"), home.list().rows().map { it.findViewById<TextView>(R.id.tv_audio_name).text.toString() })
    }

    @Test
    fun aPageThatFailsLeavesTheListUp() {
        val home = openCategory("${Station.video(1, "One")},${Station.video(2, "Two")}")
        idleUntil { station.paths.contains("category/4/video?page=2") }
        settle()
        assertEquals(2, home.list().childCount)
        assertEquals(View.GONE, home.shown().view!!.findViewById<View>(R.id.progress).visibility)
    }

    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /** The commands the player sends the page, in order, as the main looper runs them. */
    private fun sent(web: ShadowWebView): List<String> {
        val looper = shadowOf(Looper.getMainLooper())
        val urls = mutableListOf<String>()
        var last = web.lastLoadedUrl
        while (!looper.isIdle) {
            looper.runOneTask()
            if (web.lastLoadedUrl != last) {
                last = web.lastLoadedUrl
                urls.add(last)
            }
        }
        return urls
    }

    @Test
    fun aVideoRowStopsTheAudioAndPlaysItsIdWithTheButtons() {
        val home = launchHome()
        val fragment = home.shown() as HomeFragment
        idleUntil { fragment.rvVideo.childCount == 2 }
        stoppedServices()
        fragment.rvVideo.getChildAt(1).performClick()
        idleUntil { home.shown() is PlayVideoFragment }
        assertEquals(listOf(PlayerService::class.java.name, PlayerService::class.java.name, BackgroundService::class.java.name), stoppedServices())
        assertEquals(View.GONE, home.findViewById<View>(R.id.v_bottom).visibility)

        // The player waits for Android to report the network, as a device does at once.
        val network = home.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).networkCallbacks.forEach { it.onAvailable(network.activeNetwork!!) }
        settle()
        val view = home.shown().view!!
        val web = shadowOf(webView(view)!!)
        val page = web.getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        val seek = view.findViewById<SeekBar>(R.id.seek)
        fun drag(to: Int) = shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, to, true)
        drag(30)
        page.sendYouTubeIFrameAPIReady()
        page.sendReady()
        val sent = sent(web)
        assertTrue(sent.toString(), sent.first().startsWith("javascript:loadVideo('vid2'") && sent.last() == "javascript:playVideo()")
        page.sendVideoDuration("120")
        page.sendVideoCurrentTime("7")
        assertEquals(listOf<String>(), sent(web))
        assertEquals(7, seek.progress)
        assertEquals(120, seek.max)
        assertEquals("00:07", view.findViewById<TextView>(R.id.tv_seconds).text)
        drag(30)
        assertEquals(listOf("javascript:seekTo(30.0)"), sent(web))

        view.findViewById<View>(R.id.iv_stop_video).performClick()
        assertEquals(listOf("javascript:pauseVideo()"), sent(web))
        view.findViewById<View>(R.id.iv_play_video).performClick()
        assertEquals(listOf("javascript:playVideo()"), sent(web))

        // Leaving the app and coming back keeps the player.
        homeController.pause().stop().restart().resume()
        assertTrue(webView(view) != null && !web.wasDestroyCalled())

        home.onBackPressed()
        idleUntil { home.shown() is HomeFragment }
        assertTrue(web.wasDestroyCalled())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.v_bottom).visibility)
    }
}
