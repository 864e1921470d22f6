package com.lanlaro.iptv.app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import com.lanlaro.iptv.app.fragment.FavouriteFragment
import com.lanlaro.iptv.app.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var drawer: NavigationView

    @Before
    fun start() {
        activity = Host.home()
        drawer = activity.findViewById(R.id.navigationView)
    }

    /**
     * Chooses a drawer item the way a tap would, then idles the looper so the fragment swap or
     * started activity has happened.
     */
    private fun choose(id: Int) {
        drawer.menu.performIdentifierAction(id, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startsWithTheDrawerAndTheHomeScreen() {
        // The items in the order they are listed.
        assertEquals(listOf("Home", "Favourite", "Share", "Privacy policy", "Settings", "Copyrights"),
            drawer.menu.children.map { it.title.toString() }.toList())
        assertTrue(drawer.menu.findItem(R.id.action_home).isChecked)
        // Home is added under the tag HOME_FRAGMENT on start.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("HOME_FRAGMENT") is HomeFragment)
    }

    @Test
    fun homeAndFavouriteSwapTheScreenAndTheCheckMark() {
        choose(R.id.action_favourite)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is FavouriteFragment)
        assertTrue(drawer.menu.findItem(R.id.action_favourite).isChecked)
        choose(R.id.action_home)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        // The check mark moves with the choice, so Favourite loses it again.
        assertFalse(drawer.menu.findItem(R.id.action_favourite).isChecked)
    }

    @Test
    fun shareOpensAChooserWithTheShareText() {
        choose(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        // Share goes through a chooser that wraps a SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hi, I'm using IPTV app"))
    }

    @Test
    fun privacyPolicyOpensThePolicyOrSaysNothingCanOpenIt() {
        choose(R.id.action_privacy_policy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.app_privacy_policy), intent.dataString)

        // From here on, startActivity throws when no activity can handle an intent. The second try
        // therefore shows the app's error toast instead.
        shadowOf(activity.application).checkActivities(true)
        choose(R.id.action_privacy_policy)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"))
    }

    @Test
    fun copyrightsShowsTheDisclaimerWithTheAppsNameAndSettingsOpensItsScreen() {
        choose(R.id.action_copyrights)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        // The disclaimer message starts with the app's name.
        assertTrue(message.startsWith("IPTV does not host"))

        choose(R.id.action_settings)
        // Settings starts SettingsActivity explicitly by class.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backWarnsFirstAndClosesOnASecondPressWithinOneAndAHalfSeconds() {
        // The first press only warns.
        activity.onBackPressed()
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // Lets more than the 1.5 s window pass, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // A press within the window of the one before closes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
