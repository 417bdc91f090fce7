/*
 * Plays the live radio from Home against a MockWebServer that answers every request with one
 * prepared response, then runs PlayerService on the started intent. The tests follow the stream's
 * title into the bar and check the second tap that stops it. They also cover the error path, which
 * stops both players and shows a dialog. The last test checks the notification tap, which opens
 * HomeActivity when SettingManager says online and SplashActivity otherwise.
 */
package com.ralsalia.radiopunjabtoday2018

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.activities.SplashActivity
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import com.ralsalia.radiopunjabtoday2018.service.SettingManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    private val live = MockWebServer()
    private lateinit var radio: ServiceController<PlayerService>

    @After
    fun stopRadio() {
        // radio is set only once startRadio has got as far as building the service.
        if (::radio.isInitialized) radio.destroy()
    }

    /**
     * An ICY stream: runs of 1000 bytes of a real MP3, each followed by a metadata block, sent a
     * few bytes at a time so that blocks arrive split over several reads.
     */
    private fun icyStream(title: String): MockResponse {
        val audio = File("stubs/station/files/live.mp3").readBytes()
        val text = "StreamTitle='$title';".toByteArray()
        val body = Buffer()
        // start stays below audio.size - 1000, so every run is a whole 1000 bytes and a tail of 1
        // to 1000 bytes is left unsent.
        for (start in 0 until audio.size - 1000 step 1000) {
            body.write(audio, start, 1000)
            // ICY metadata is one length byte in units of 16, then the text padded with zeros. For
            // "Folk Ensemble - Evening Raga" the text is 43 bytes, the length byte is (43 + 15) /
            // 16 = 3 and the padding is 15 - 58 % 16 = 5, giving 48.
            body.writeByte((text.size + 15) / 16).write(text).write(ByteArray(15 - (text.size + 15) % 16))
        }
        // icy-metaint tells the reader where each block starts; sending 7 bytes per millisecond
        // splits the blocks over several reads.
        return MockResponse().setHeader("icy-metaint", "1000").setBody(body).throttleBody(7, 1, TimeUnit.MILLISECONDS)
    }

    private fun startRadio(response: MockResponse): Pair<HomeActivity, HomeFragment> {
        // Fail-fast makes the dispatcher give this response to every request, whatever order they
        // come in.
        live.dispatcher = QueueDispatcher().apply { setFailFast(response) }
        live.start()
        // Points the live URL at the mock server before Home reads it on the play tap.
        IStreamConstants.URL_LIVE_STREAM = live.url("/live").toString()
        Station()
        val home = launchHome()
        val fragment = home.shown() as HomeFragment
        fragment.radioPlay.performClick()
        val intent = shadowOf(app).nextStartedService
        assertEquals(PlayerService::class.java.name, intent.component!!.className)
        assertEquals(IStreamConstants.URL_LIVE_STREAM, intent.getStringExtra("KEY_URL_PLAY"))
        radio = Robolectric.buildService(PlayerService::class.java, intent).create().startCommand(0, 1)
        return home to fragment
    }

    @Test
    fun playTapStreamsTheLiveRadioAndShowsItsTitleUntilTheSecondTap() {
        val (home, fragment) = startRadio(icyStream("Folk Ensemble - Evening Raga"))
        // The client must have asked for metadata by sending Icy-MetaData 1.
        assertEquals("1", live.takeRequest().getHeader("Icy-MetaData"))
        assertNotNull(fragment.ivDot.animation)
        val bar = home.findViewById<TextView>(R.id.tv_song_name)
        idleUntil { bar.text.toString() == "Folk Ensemble - Evening Raga" }
        // The play tap stops BackgroundService first, so only the radio plays.
        assertEquals(listOf(BackgroundService::class.java.name), stoppedServices())

        // The second tap runs stopRadio: PlayerService stops, the dot stops blinking and pause is
        // true again.
        fragment.radioPlay.performClick()
        assertEquals(listOf(PlayerService::class.java.name), stoppedServices())
        assertNull(fragment.ivDot.animation)
        assertTrue(fragment.pause)
    }

    @Test
    fun aStreamErrorStopsTheRadioAndSaysSo() {
        // A 404 is expected to end in HomeFragment's exception broadcast, whose handler stops both
        // players, resets the button and the dot, and shows the dialog.
        val (_, fragment) = startRadio(MockResponse().setResponseCode(404))
        idleUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(fragment.pause)
        assertNull(fragment.ivDot.animation)
        assertTrue(stoppedServices().contains(PlayerService::class.java.name))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
    }

    @Test
    fun notificationTapOpensHomeWhenOnlineElseSplash() {
        // Each service's foreground notification is built on create, so its content intent shows
        // the target for the online flag set just before.
        for (service in listOf(PlayerService::class.java, BackgroundService::class.java)) {
            for ((online, target) in listOf(true to HomeActivity::class.java, false to SplashActivity::class.java)) {
                SettingManager.setOnline(app, online)
                val created = Robolectric.buildService(service).create()
                val notification = shadowOf(created.get()).lastForegroundNotification
                val tap = shadowOf(notification.contentIntent).savedIntent
                assertEquals(target.name, tap.component!!.className)
                created.destroy()
            }
        }
    }
}
