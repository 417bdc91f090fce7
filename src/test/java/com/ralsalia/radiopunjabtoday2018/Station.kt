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
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The station's server for a test: each path answers with the body that [routes] gives, 404
 * otherwise. BASE_PATH points at it, and every request is kept in [paths].
 */
class Station(val routes: MutableMap<String, String> = homeRoutes()) {
    val server = MockWebServer()
    val paths = java.util.concurrent.CopyOnWriteArrayList<String>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!.removePrefix("/api/")
                paths.add(path)
                val body = routes[path] ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body)
            }
        }
        server.start()
        IStreamConstants.BASE_PATH = server.url("/api/").toString()
    }

    fun url(path: String) = server.url(path).toString()


    companion object {
        fun audio(id: Int, title: String, path: String) =
            """{"id":$id,"title":"$title","subtitle":"Sub $id","audio_path":"$path","img_path":"","created_at":"2026-12-01 10:15:00"}"""

        fun video(id: Int, title: String) =
            """{"id":$id,"title":"$title","url":"https://www.youtube.com/watch?v=vid$id","category_id":1}"""

        fun news(i: Int) =
            """{"title":"News $i","content_text":"Text $i","image":"http://img/$i.png","date_published":"2026-12-0${i}T09:30:00+05:30"}"""

        fun homeRoutes() = mutableMapOf(
            "audio" to """{"audio":[${audio(1, "Morning", "http://127.0.0.1:1/a1.mp3")},${audio(2, "Evening", "http://127.0.0.1:1/a2.mp3")}]}""",
            "news" to """{"items":[${(1..4).joinToString(",") { news(it) }}]}""",
            "video" to """{"video":[${video(1, "Clip one")},${video(2, "Clip two")}]}"""
        )
    }
}

/** Splash, its 3 s, then the HomeActivity it starts, with the home lists loaded. */
fun launchHome(): HomeActivity {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    val fragment = home.supportFragmentManager.findFragmentById(R.id.frm_layout) as HomeFragment
    idleUntil { fragment.rvAudio.adapter != null && fragment.rvNews.adapter != null && fragment.rvVideo.adapter != null }
    return home
}

/**
 * Runs the main looper until cond holds, OkHttp and ExoPlayer calling back onto it from their own
 * threads.
 */
fun idleUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}
