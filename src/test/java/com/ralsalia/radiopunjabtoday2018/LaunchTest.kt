package com.ralsalia.radiopunjabtoday2018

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
        Station()
        val home = launchHome()
        assertTrue(SettingManager.getOnline(home))
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frm_layout) is HomeFragment)
        assertEquals(8, home.findViewById<RecyclerView>(R.id.rv_navigation_item).adapter!!.itemCount)
    }
}
