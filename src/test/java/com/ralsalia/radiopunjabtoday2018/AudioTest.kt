/*
 * Drives the audio screens of HomeActivity under Robolectric against Station's canned responses:
 * the home list, a category's paged list, the downloads screen and the BackgroundService they
 * start. Most tests reach a list through openCategory and tap row buttons. They then either read
 * the service intent with nextStartedService, or build that intent into a real service so that
 * progress and stop broadcasts flow back to the rows and the bar. A test that builds the service
 * keeps it in player, which stopPlayer destroys afterwards; a test that destroys it itself sets
 * player to null first, so it is not destroyed twice.
 */
package com.ralsalia.radiopunjabtoday2018

import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.DownloadAudioFragment
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllAudioCategoryFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllAudioListFragment
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val station = Station()
    /**
     * Null unless a test starts a real BackgroundService; destroying it after each test keeps one
     * test's playback out of the next.
     */
    private var player: ServiceController<BackgroundService>? = null

    @After
    fun stopPlayer() {
        player?.destroy()
    }

    /**
     * The category, audio-list and downloads screens all show their rows in R.id.rv_video_list, so
     * one lookup serves each of them.
     */
    private fun HomeActivity.list(): RecyclerView = shown().view!!.findViewById(R.id.rv_video_list)

    /** Home, then its link to the audio categories, then the first category's list. */
    private fun openCategory(vararg pages: String): Pair<HomeActivity, ShowAllAudioListFragment> {
        // One category, Folk with id 1 and an audio_count of 3, which the category row must show
        // as "Total Song :3".
        station.routes["category/audio"] = """{"categories":[{"id":1,"name":"Folk","img_path":"","audio_count":3}]}"""
        // Each vararg string is one page: with two strings, page=1 and page=2 are routed, and both
        // say last_page 2.
        pages.forEachIndexed { i, items -> station.routes["category/1/audio?page=${i + 1}"] = """{"audio":{"data":[$items],"last_page":${pages.size}}}""" }
        val home = launchHome()
        home.findViewById<View>(R.id.tv_view_all_audio).performClick()
        // Waits for both the fragment switch and the category row, since the row arrives only
        // after the category request answers.
        idleUntil { home.shown() is ShowAllAudioCategoryFragment && home.list().childCount == 1 }
        assertEquals("Total Song :3", home.list().getChildAt(0).findViewById<TextView>(R.id.tv_video_count).text)
        home.list().getChildAt(0).performClick()
        idleUntil { home.shown() is ShowAllAudioListFragment }
        return home to home.shown() as ShowAllAudioListFragment
    }

    /**
     * Two items on page 1 and one on page 2; after the scroll, the request log must hold each page
     * once and nothing past last_page, and the rows keep server order.
     */
    @Test
    fun aCategoryListPagesInOnScrollAndStopsAtTheLastPage() {
        val (home, fragment) = openCategory(
            Station.audio(1, "One", station.file("1.mp3")) + "," + Station.audio(2, "Two", station.file("2.mp3")),
            Station.audio(3, "Three", station.file("3.mp3")))
        idleUntil { fragment.audioList.size == 3 && home.list().childCount == 3 }
        home.list().scrollBy(0, 500)
        idleUntil { fragment.isLoaded.not() }
        assertEquals(listOf("category/1/audio?page=1", "category/1/audio?page=2"), station.paths.filter { it.startsWith("category/1/") })
        assertEquals(listOf("One", "Two", "Three"), home.list().rows().map { it.findViewById<TextView>(R.id.tv_audio_name).text.toString() })
    }

    @Test
    fun aHomeRowPlaysALocalCopyFirstShowsProgressAndStopsOnTheSecondTap() {
        // The second home item becomes "Evening (Live)", so the local file name below carries a
        // space and parentheses as the list builds it.
        station.routes["audio"] = station.routes["audio"]!!.replace("Evening", "Evening (Live)")
        val home = launchHome()
        val fragment = home.shown() as HomeFragment
        // Only the second item has a saved copy, so the first tap must stream its URL and the
        // second must play the file path.
        File(fragment.dirName, "Evening (Live)_01_12_2026_10_15_AM.mp3").writeBytes(station.mp3)
        fun play(row: Int) {
            fragment.rvAudio.getChildAt(row).findViewById<View>(R.id.iv_audio_play).performClick()
            settle()
        }
        play(0)
        assertEquals(station.file("a1.mp3"), shadowOf(app).nextStartedService.getStringExtra("KEY_URL_PLAY"))
        play(1)
        val intent = shadowOf(app).nextStartedService
        assertEquals(File(fragment.dirName, "Evening (Live)_01_12_2026_10_15_AM.mp3").path, intent.getStringExtra("KEY_URL_PLAY"))

        // The intent is handed to a real BackgroundService so that it plays the file and
        // broadcasts its times back to the bar and the row.
        player = Robolectric.buildService(BackgroundService::class.java, intent).create().startCommand(0, 1)
        // The file plays for three seconds: the bar's end time reads 00:03 and the seek bar's max
        // is 3, so the seek bar counts in seconds.
        idleUntil { HomeActivity.tvEndTime.text == "00:03" && HomeActivity.seekBr.max == 3 }
        idleUntil { fragment.rvAudio.getChildAt(1).findViewById<TextView>(R.id.tv_end).text == "00:03" }
        // A user move of the seek bar to 2 seeks the player to 2 × 1000 = 2000 ms.
        shadowOf(HomeActivity.seekBr).onSeekBarChangeListener.onProgressChanged(HomeActivity.seekBr, 2, true)
        assertEquals(2000L, BackgroundService.mAudioPlayer!!.currentPosition)

        // Drops the stops so far, so the later call shows only what the second tap stopped.
        stoppedServices()
        fragment.rvAudio.getChildAt(1).findViewById<View>(R.id.iv_audio_play).performClick()
        assertTrue(stoppedServices().contains(BackgroundService::class.java.name))
        player!!.destroy()
        player = null
        // The stop broadcast carries no times, so HomeFragment's showProgress falls back to 00:00
        // for both the bar and the row.
        idleUntil { HomeActivity.tvEndTime.text == "00:00" }
        assertEquals("00:00", fragment.rvAudio.getChildAt(1).findViewById<TextView>(R.id.tv_end).text)
    }

    /**
     * Plays the second row, then uses the bar's button. While the service plays, the button stops
     * it and clears every row's flag; once the service is gone, it starts the last chosen row
     * again, so only that row is marked.
     */
    @Test
    fun theBarsButtonKeepsToThePlayedRowAfterAPauseAndTheListComesBackAfterAnotherScreen() {
        val (home, fragment) = openCategory(
            Station.audio(1, "One", station.file("1.mp3")) + "," + Station.audio(2, "Two", station.file("2.mp3")))
        idleUntil { home.list().childCount == 2 }
        home.list().getChildAt(1).findViewById<View>(R.id.iv_audio_play).performClick()
        player = Robolectric.buildService(BackgroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Pausing and resuming the activity stands for a return to the screen before the bar's
        // button is pressed.
        homeController.pause().resume()
        home.findViewById<View>(R.id.iv_play).performClick()
        assertEquals(listOf(false, false), fragment.audioList.map { it.isPlaying })
        // With the service destroyed, the next tap takes the play branch and reuses the second
        // row's URL.
        player!!.destroy()
        player = null
        home.findViewById<View>(R.id.iv_play).performClick()
        assertEquals(station.file("2.mp3"), shadowOf(app).nextStartedService.getStringExtra("KEY_URL_PLAY"))
        assertEquals(listOf(false, true), fragment.audioList.map { it.isPlaying })

        // Row 2 of the side menu opens the downloads screen; back must restore the same list
        // fragment with both rows.
        home.findViewById<RecyclerView>(R.id.rv_navigation_item).getChildAt(2).performClick()
        idleUntil { home.shown() is DownloadAudioFragment }
        home.onBackPressed()
        idleUntil { home.shown() === fragment && home.list().childCount == 2 }
    }

    /**
     * Opening the same list twice, and the downloads screen twice, must each leave one registered
     * receiver of that screen's PlayerBroadcast type.
     */
    @Test
    fun aScreenOpenedAgainKeepsOneReceiver() {
        val (home, list) = openCategory(Station.audio(1, "One", station.file("1.mp3")))
        // A saved file gives the downloads screen a first row to play later in this test.
        File(list.getDirName(), "Song_01_12_2026_10_15_AM.mp3").writeBytes(station.mp3)
        // Counts registered receivers by their class, which is where a second registration would
        // show.
        fun receivers(type: Class<*>) = shadowOf(app).registeredReceivers.count { type.isInstance(it.broadcastReceiver) }
        fun playFirstRow(screen: Class<*>, button: Int) {
            idleUntil { screen.isInstance(home.shown()) && home.list().childCount == 1 }
            home.list().getChildAt(0).findViewById<View>(button).performClick()
        }
        playFirstRow(ShowAllAudioListFragment::class.java, R.id.iv_audio_play)
        home.onBackPressed()
        idleUntil { home.shown() is ShowAllAudioCategoryFragment && home.list().childCount == 1 }
        home.list().getChildAt(0).performClick()
        playFirstRow(ShowAllAudioListFragment::class.java, R.id.iv_audio_play)
        assertEquals(1, receivers(ShowAllAudioListFragment.PlayerBroadcast::class.java))

        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation_item)
        menu.getChildAt(2).performClick()
        playFirstRow(DownloadAudioFragment::class.java, R.id.iv_audio_play1)
        home.onBackPressed()
        menu.getChildAt(2).performClick()
        playFirstRow(DownloadAudioFragment::class.java, R.id.iv_audio_play1)
        assertEquals(1, receivers(DownloadAudioFragment.PlayerBroadcast::class.java))
    }

    /**
     * A download saves the file under the title plus a dated suffix in the downloads folder; a
     * title starting with ../ must neither be fetched nor land one folder up.
     */
    @Test
    fun aDownloadLandsUnderItsDatedNameAndAnEscapingTitleIsRefused() {
        // The first item's time is moved past noon, so the saved name must end in PM.
        val (home, fragment) = openCategory(
            Station.audio(1, "Morning", station.file("m.mp3")).replace(" 10:15", " 12:15") + "," + Station.audio(2, "../Escape", station.file("e.mp3")))
        idleUntil { home.list().childCount == 2 }
        fun download(row: Int) {
            home.list().getChildAt(row).findViewById<View>(R.id.iv_more).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.download, 0)
        }
        download(0)
        val saved = File(fragment.getDirName(), "Morning_01_12_2026_12_15_PM.mp3")
        val progress = home.list().getChildAt(0).findViewById<ProgressBar>(R.id.download_progress)
        // Done means progress reached 100 and the row's bar was hidden; only then are the saved
        // bytes compared.
        idleUntil { progress.progress == 100 && progress.visibility == View.GONE }
        assertArrayEquals(station.mp3, saved.readBytes())

        download(1)
        settle()
        // Neither a request for the file nor a copy beside the downloads folder may appear.
        assertFalse(station.paths.contains("/files/e.mp3"))
        assertFalse(File(File(fragment.getDirName()).parentFile, "Escape_01_12_2026_10_15_AM.mp3").exists())
    }

    /**
     * A download from a Home row must use the same folder and name form as the category list; the
     * wait ends once the file holds all of the test MP3.
     */
    @Test
    fun aHomeRowDownloadsUnderTheSameName() {
        val home = launchHome()
        val fragment = home.shown() as HomeFragment
        fragment.rvAudio.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.download, 0)
        val saved = File(fragment.dirName, "Morning_01_12_2026_10_15_AM.mp3")
        idleUntil { saved.length() == station.mp3.size.toLong() }
    }

    /**
     * A file written to Home's folder shows on the downloads screen, split into the title and the
     * dated part of its name. Its play button starts BackgroundService with the file's absolute
     * path.
     */
    @Test
    fun downloadedAudioListsEachFileWithItsDateAndPlaysItsPath() {
        val home = launchHome()
        val file = File((home.shown() as HomeFragment).dirName, "Song_01_12_2026_10_15_AM.mp3")
        file.writeBytes(station.mp3)
        home.findViewById<RecyclerView>(R.id.rv_navigation_item).getChildAt(2).performClick()
        idleUntil { home.shown() is DownloadAudioFragment && home.list().childCount == 1 }
        val row = home.list().getChildAt(0)
        assertEquals("Song", row.findViewById<TextView>(R.id.tv_audio_name).text)
        assertEquals(". 01 Dec 2026 . 10:15:AM", row.findViewById<TextView>(R.id.tv_video_count).text)
        row.findViewById<View>(R.id.iv_audio_play1).performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(BackgroundService::class.java.name, intent.component!!.className)
        assertEquals(file.absolutePath, intent.getStringExtra("KEY_URL_PLAY"))
        assertTrue(row.findViewById<SeekBar>(R.id.seek) != null)
    }
}
