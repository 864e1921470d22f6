package com.lanlaro.iptv.app

import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import com.lanlaro.iptv.app.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithTheDrawerAndTheHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu
        assertEquals(listOf("Home", "Favourite", "Share", "Privacy policy", "Settings", "Copyrights"),
            menu.children.map { it.title.toString() }.toList())
        assertTrue(menu.findItem(R.id.action_home).isChecked)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("HOME_FRAGMENT") is HomeFragment)
    }
}
