/*
 * Shows the preference screen from R.xml.settings under an up arrow that closes it. The activity
 * only hosts SettingsFragment. The fragment reads the saved display_ads value to decide whether
 * the revoke-consent row is shown, and a tap on that row goes to AdsManager.
 */
package com.lanlaro.iptv.app

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.lanlaro.iptv.app.utils.AdsManager
import com.lanlaro.iptv.app.utils.Constants
import com.lanlaro.iptv.app.utils.PrefsManager

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes this screen and returns to whatever opened it, rather than starting a
            // parent activity.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
            // AdsManager sets consent up only for AdMob, so only then can it be revoked.
            val revokeConsent = findPreference<Preference>("revoke_consent")!!
            // Compared ignoring case, so a saved "AdMob" also shows the row.
            revokeConsent.isVisible = PrefsManager(requireContext()).getPrefs(Constants.DISPLAY_ADS).equals("admob", true)
            revokeConsent.setOnPreferenceClickListener {
                AdsManager(requireActivity()).revokeConsent()
                true
            }
        }
    }
}
