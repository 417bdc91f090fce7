/*
 * Walks HomeActivity's side menu and social links. Each drawer row must open its fragment, page or
 * intent, and the call row must dial only with the CALL_PHONE permission. Back must unwind to Home
 * and, on the last screen, stop both players and mark the app offline. WebviewFragment pages are
 * checked through the URL last loaded into R.id.web_view, and the menu icon's drawable tells
 * whether the icon currently acts as a back button.
 */
package com.ralsalia.radiopunjabtoday2018

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.DownloadAudioFragment
import com.ralsalia.radiopunjabtoday2018.fragments.HomeFragment
import com.ralsalia.radiopunjabtoday2018.fragments.ShowAllSocialFragment
import com.ralsalia.radiopunjabtoday2018.fragments.WebviewFragment
import com.ralsalia.radiopunjabtoday2018.service.BackgroundService
import com.ralsalia.radiopunjabtoday2018.service.PlayerService
import com.ralsalia.radiopunjabtoday2018.service.SettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private fun HomeActivity.page(): WebView = shown().view!!.findViewById(R.id.web_view)

    /**
     * Home sets the menu drawable on each create, so any other drawable in iv_menu means the icon
     * is showing back.
     */
    private fun HomeActivity.menuShowsBack() = findViewById<ImageView>(R.id.iv_menu).drawable.constantState !=
        ContextCompat.getDrawable(this, R.drawable.menu)!!.constantState

    @Test
    fun eachSideMenuRowReachesItsScreenOrIntent() {
        Station()
        val home = launchHome()
        home.findViewById<View>(R.id.iv_menu).performClick()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides in as frames are drawn.
        val root = home.window.decorView
        // Drawing the whole window into an off-screen bitmap on each check moves the drawer's
        // slide forward until it reports open.
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        idleUntil {
            root.draw(frame)
            drawer.isDrawerOpen(Gravity.START)
        }
        val menu = home.findViewById<RecyclerView>(R.id.rv_navigation_item)
        fun tap(row: Int) {
            menu.getChildAt(row).performClick()
            settle()
        }
        tap(2)
        assertTrue(home.shown() is DownloadAudioFragment)
        // Rows 3 to 5 each open a WebviewFragment; rows 4 and 5 load the same page.
        for ((row, url) in listOf(3 to "https://www.station.example/?page_id=497",
                4 to "https://www.station.example/PRIVACYPOLICY.htm", 5 to "https://www.station.example/PRIVACYPOLICY.htm")) {
            tap(row)
            assertTrue(home.shown() is WebviewFragment)
            assertEquals(url, shadowOf(home.page()).lastLoadedUrl)
        }
        // Row 7 shows the c1 view with the web view hidden, instead of loading a page.
        tap(7)
        assertEquals(View.VISIBLE, home.shown().view!!.findViewById<View>(R.id.c1).visibility)
        assertEquals(View.GONE, home.page().visibility)
        tap(0)
        assertTrue(home.shown() is HomeFragment)

        // The first tap on row 6 starts the store intent; after checkActivities(true) no activity
        // resolves it, so the second tap ends in the toast.
        tap(6)
        assertEquals("market://details?id=com.ralsalia.radiopunjabtoday2018", shadowOf(app).nextStartedActivity.data.toString())
        // Makes Robolectric throw ActivityNotFoundException for intents that nothing can handle.
        shadowOf(app).checkActivities(true)
        tap(6)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The call row asks through a dialog; pressing its positive button dials only when CALL_PHONE
     * is granted, with ACTION_CALL on a tel: URI.
     */
    @Test
    fun callStudioDialsOnlyWithThePermission() {
        Station()
        val home = launchHome()
        val call = home.findViewById<RecyclerView>(R.id.rv_navigation_item).getChildAt(1)
        fun pressCall() {
            call.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle()
        }
        // Clears intents left by launch, so a null below means the denied press started nothing.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        pressCall()
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        pressCall()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:555-555-0123", dial.data.toString())
    }

    @Test
    fun socialRowsOpenTheirPageOrAMailAndBackPopsToHome() {
        Station()
        val home = launchHome()
        home.findViewById<View>(R.id.tv_social).performClick()
        settle()
        assertTrue(home.shown() is ShowAllSocialFragment)
        assertTrue(home.menuShowsBack())
        val list = home.shown().view!!.findViewById<RecyclerView>(R.id.rv_video_list)
        // Row 3 builds a mail intent with one address and the app name as subject; row 1 opens its
        // page in the web view.
        list.getChildAt(3).performClick()
        val mail = shadowOf(app).nextStartedActivity
        assertEquals(listOf("contact@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(home.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        list.getChildAt(1).performClick()
        settle()
        assertEquals("https://m.facebook.com/stationpage/", shadowOf(home.page()).lastLoadedUrl)

        // With a sub-screen shown, the menu icon acts as back: the first tap leaves the web page
        // and the second leaves the social list, after which Home restores the menu drawable.
        home.findViewById<View>(R.id.iv_menu).performClick()
        settle()
        home.findViewById<View>(R.id.iv_menu).performClick()
        settle()
        assertTrue(home.shown() is HomeFragment)
        assertFalse(home.menuShowsBack())
    }

    @Test
    fun backOnTheLastScreenStopsBothServicesAndGoesOffline() {
        Station()
        val home = launchHome()
        // Drops earlier stops, so the set below holds only what the back press stopped.
        stoppedServices()
        // Home is the last screen on the stack, so back stops PlayerService and BackgroundService,
        // sets the app offline and finishes.
        home.onBackPressed()
        assertEquals(setOf(PlayerService::class.java.name, BackgroundService::class.java.name), stoppedServices().toSet())
        assertFalse(SettingManager.getOnline(home))
        assertTrue(home.isFinishing)
    }
}
