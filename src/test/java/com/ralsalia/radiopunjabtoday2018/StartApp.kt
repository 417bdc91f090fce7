package com.ralsalia.radiopunjabtoday2018

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command, not part of the test run: starts the station's server
 * (stubs/station) on this machine, points the app at it, launches SplashActivity under
 * Robolectric, prints what the home screen shows, plays the live radio until its title shows,
 * and writes a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/station/StationServer.java")
            .redirectErrorStream(true).start()
        try {
            val lines = server.inputStream.bufferedReader()
            IStreamConstants.BASE_PATH = lines.readLine().removePrefix("BASE_PATH ")
            IStreamConstants.URL_LIVE_STREAM = lines.readLine().removePrefix("live stream ")
            val home = launchHome()
            val fragment = home.shown() as HomeFragment
            idleUntil { listOf(fragment.rvAudio, fragment.rvNews, fragment.rvVideo).all { it.childCount > 0 } }
            for ((name, list, text) in listOf(Triple("Latest audio", fragment.rvAudio, R.id.tv_audio_name),
                    Triple("News", fragment.rvNews, R.id.tv_desc), Triple("Videos", fragment.rvVideo, R.id.tv_audio_name))) {
                println("== $name")
                list.rows().forEach { println("  " + it.findViewById<TextView>(text).text) }
            }
            fragment.radioPlay.performClick()
            val radio = Robolectric.buildService(PlayerService::class.java,
                shadowOf(app).nextStartedService).create().startCommand(0, 1)
            val bar = home.findViewById<TextView>(R.id.tv_song_name)
            idleUntil { bar.text.isNotEmpty() }
            println("== Live radio: ${bar.text}")
            val root = home.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== Screenshot: target/home.png")
            radio.destroy()
        } finally {
            server.destroy()
        }
    }
}
