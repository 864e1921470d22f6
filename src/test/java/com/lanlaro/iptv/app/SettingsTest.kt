/*
 * Robolectric tests for SettingsActivity's only fragment, a preference screen. They cover the
 * default_player list and where it writes, the up arrow, and the revoke_consent entry, which is
 * hidden by default, shown once display_ads is AdMob, and clears the consent status when clicked.
 */
package com.lanlaro.iptv.app

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.lanlaro.iptv.app.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Robolectric gives each test a fresh application and preferences, so the second test sets
     * display_ads itself.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): Pair<SettingsActivity, PreferenceFragmentCompat> {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // single() throws unless exactly one fragment is attached, and the cast fails unless it is
        // the preference screen.
        return settings to settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
    }

    @Test
    fun theDefaultPlayerIsSavedWhereTheChannelsReadItAndTheUpArrowCloses() {
        val (settings, screen) = open()
        val player = screen.findPreference<ListPreference>("default_player")!!
        assertEquals(listOf("1", "2", "3", "4"), player.entryValues.map { it.toString() })
        assertEquals("MX Player", player.entries[player.findIndexOfValue("3")])
        // Setting the value persists it as a string under the preference's key.
        player.value = "3"
        assertEquals("3", PrefsManager(app).getPrefs("default_player"))
        assertFalse(screen.findPreference<Preference>("revoke_consent")!!.isVisible)
        // android.R.id.home is the id the up arrow sends.
        settings.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun withAdMobTheConsentCanBeRevoked() {
        PrefsManager(app).savePrefs("display_ads", "AdMob")
        // A status other than UNKNOWN, so the check after the click sees a change.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        val (_, screen) = open()
        val revoke = screen.findPreference<Preference>("revoke_consent")!!
        assertTrue(revoke.isVisible)
        revoke.performClick()
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).consentStatus)
        assertEquals("GDRP consent revoked", ShadowToast.getTextOfLatestToast())
    }
}
