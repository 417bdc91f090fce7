package com.ralsalia.radiopunjabtoday2018

import android.os.Looper
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.activities.SplashActivity
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The station's server for a test: each path under /api/ answers with the body that [routes]
 * gives, 404 otherwise, and /files/ serves an MP3. BASE_PATH points at it, and every request is
 * kept in [paths]. The home lists are there from the start.
 */
class Station {
    val server = MockWebServer()
    val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    val mp3 = File("stubs/station/files/evening.mp3").readBytes()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.removePrefix("/api/")
                paths.add(path)
                if (path.startsWith("/files/")) return MockResponse().setBody(Buffer().write(mp3))
                val body = routes[path] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body)
            }
        }
        server.start()
        IStreamConstants.BASE_PATH = server.url("/api/").toString()
    }

    fun file(name: String) = server.url("/files/$name").toString()

    val routes = mutableMapOf(
        "audio" to """{"audio":[${audio(1, "Morning", file("a1.mp3"))},${audio(2, "Evening", file("a2.mp3"))}]}""",
        "news" to """{"items":[${(1..4).joinToString(",") { news(it, file("n$it.png")) }}]}""",
        "video" to """{"video":[${video(1, "Clip one")},${video(2, "Clip two")}]}"""
    )


    companion object {
        fun audio(id: Int, title: String, path: String) =
            """{"id":$id,"title":"$title","subtitle":"Sub $id","audio_path":"$path","img_path":"","created_at":"2026-12-01 10:15:00"}"""

        fun video(id: Int, title: String) =
            """{"id":$id,"title":"$title","url":"https://www.youtube.com/watch?v=vid$id","category_id":1}"""

        fun news(i: Int, image: String) =
            """{"title":"News $i","content_text":"Text $i","image":"$image","date_published":"2026-12-0${i}T09:30:00+05:30"}"""
    }
}

/** The controller of the HomeActivity that launchHome started, to pause, stop and resume it. */
lateinit var homeController: ActivityController<HomeActivity>

/** Splash, its 3 s, then the HomeActivity it starts, with [loaded] of the three home lists loaded. */
fun launchHome(loaded: Int = 3): HomeActivity {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    homeController = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    val home = homeController.get()
    val fragment = home.shown() as HomeFragment
    idleUntil { listOf(fragment.rvAudio, fragment.rvNews, fragment.rvVideo).count { it.adapter != null } == loaded }
    return home
}

val app get() = RuntimeEnvironment.getApplication()!!

/** The fragment that frm_layout shows. */
fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.frm_layout)!!

/** The class names of the services stopped since the last call. */
fun stoppedServices() = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toList()

/** The row views a list shows. */
fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

/** Lets a second of pending work on the main looper and the network threads run. */
fun settle() = repeat(10) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(20)
}

/**
 * Runs the main looper until cond holds, OkHttp and ExoPlayer calling back onto it from their own
 * threads.
 */
fun idleUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
