/*
 * Hosts the app's drawer navigation and swaps the home and favourites fragments in one container.
 * Drawer taps are routed through onOptionsItemSelected, so the drawer and the action bar share one
 * dispatch, and the drawer toggle gets the first chance at each item. On creation it fetches the
 * ad configuration with Retrofit and stores changed ad IDs through PrefsManager. Only after that
 * does it create the AdsManager and its banner, so until the response arrives adsManager stays
 * null and every lifecycle call on it is skipped. Back must be pressed twice within 1.5 seconds to
 * leave.
 */
package com.lanlaro.iptv.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.lanlaro.iptv.app.fragment.FavouriteFragment
import com.lanlaro.iptv.app.fragment.HomeFragment
import com.lanlaro.iptv.app.model.Ads
import com.lanlaro.iptv.app.utils.AdsManager
import com.lanlaro.iptv.app.utils.ApiClient
import com.lanlaro.iptv.app.utils.ApiInterface
import com.lanlaro.iptv.app.utils.Constants
import com.lanlaro.iptv.app.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * Resume countdown for interstitials, working like the one in ChannelsActivity. It keeps
     * counting while adsManager is null, so resumes before the config arrives use up turns without
     * an ad.
     */
    private var showAdIn: Int = 2
    /**
     * True during the 1.5 second window after a first back press.
     */
    private var shouldExit = false
    private var adsManager: AdsManager? = null
    private lateinit var mToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        mToggle = ActionBarDrawerToggle(this, findViewById(R.id.drawerLayout), R.string.open, R.string.close)
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(mToggle)
        // Aligns the drawer indicator with whether the drawer is currently open.
        mToggle.syncState()

        // Home is marked as the selected drawer entry at start, matching the fragment loaded at
        // the end of onCreate.
        findViewById<NavigationView>(R.id.navigationView).menu.getItem(0).isChecked = true
        findViewById<NavigationView>(R.id.navigationView)?.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // Settings opens a separate screen, so it leaves the current check alone. Every
                // other item clears all checks, and only home or favourite sets a new one, so
                // share, privacy policy and disclaimer leave nothing checked.
                if (menuItem.itemId != R.id.action_settings) {
                    for (item in findViewById<NavigationView>(R.id.navigationView).menu.children) {
                        item.isChecked = false
                    }
                }
                when (menuItem.itemId) {
                    R.id.action_home, R.id.action_favourite ->
                        menuItem.isChecked = true
                }
                // Reuses the action bar handler for the actual navigation, then closes the drawer.
                onOptionsItemSelected(menuItem)
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
                return true
            }
        })
        getAdIds()
        loadHomeFragment()
    }

    private fun loadHomeFragment() {
        // The tag lookup skips the transaction when this fragment is already present, including
        // after recreation when the fragment manager has restored it. Replace removes the other
        // fragment, so switching back finds null and loads a fresh instance.
        if (supportFragmentManager.findFragmentByTag("HOME_FRAGMENT") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, HomeFragment(), "HOME_FRAGMENT")
                .commit()
        }
    }

    private fun loadFavouriteFragment() {
        if (supportFragmentManager.findFragmentByTag("FAVOURITE_FRAGMENT") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, FavouriteFragment(), "FAVOURITE_FRAGMENT")
                .commit()
        }
    }

    /**
     * Fetches the ad settings asynchronously. On a failure, an unsuccessful response or an empty
     * body, nothing is stored and no AdsManager is created.
     */
    private fun getAdIds() {
        val service = ApiClient.getClient().create(ApiInterface::class.java)
        val call = service.getAdsConfigs()
        call.enqueue(object : Callback<Ads> {
            override fun onResponse(call: Call<Ads>, response: Response<Ads>) {
                if (response.isSuccessful) {
                    val ads = response.body()
                    ads?.let {
                        val prefs = PrefsManager(this@MainActivity)
                        val params = mutableMapOf<String, String>()
                        // Each ID is queued only when it differs from the stored value, so an
                        // unchanged configuration rewrites nothing but the display flag.
                        if (prefs.getPrefs(Constants.ADMOB_PUB_ID) != it.adMob.publisherId) {
                            params[Constants.ADMOB_PUB_ID] = it.adMob.publisherId
                        }
                        if (prefs.getPrefs(Constants.ADMOB_APP_ID) != it.adMob.appId) {
                            params[Constants.ADMOB_APP_ID] = it.adMob.appId
                        }
                        if (prefs.getPrefs(Constants.ADMOB_BANNER_ID) != it.adMob.bannerId) {
                            params[Constants.ADMOB_BANNER_ID] = it.adMob.bannerId
                        }
                        if (prefs.getPrefs(Constants.ADMOB_INTERSTITIAL_ID) != it.adMob.interstitialId) {
                            params[Constants.ADMOB_INTERSTITIAL_ID] = it.adMob.interstitialId
                        }
                        if (prefs.getPrefs(Constants.FB_BANNER_ID) != it.facebook.bannerId) {
                            params[Constants.FB_BANNER_ID] = it.facebook.bannerId
                        }
                        if (prefs.getPrefs(Constants.FB_INTERSTITIAL_ID) != it.facebook.interstitialId) {
                            params[Constants.FB_INTERSTITIAL_ID] = it.facebook.interstitialId
                        }
                        // The display flag is added unconditionally, so params always has at least
                        // one entry and savePrefs runs on every successful response.
                        params[Constants.DISPLAY_ADS] = it.displayAds

                        if (params.isNotEmpty()) {
                            prefs.savePrefs(params)
                        }

                        // The only place the manager is created, after the stored IDs have been
                        // updated.
                        adsManager = AdsManager(this@MainActivity, true)
                        adsManager?.loadBannerAds(findViewById(R.id.adContainer))
                    }
                }
            }
            override fun onFailure(call: Call<Ads>, t: Throwable) {
            }
        })
    }

    private fun showDisclaimer() {
        // The disclaimer string is formatted with the app name before it is shown.
        AlertDialog.Builder(this)
            .setTitle("Disclaimer")
            .setMessage(String.format(getString(R.string.disclaimer), getString(R.string.app_name)))
            .setPositiveButton("Ok") {dialog, which ->
                dialog?.dismiss()
            }.show()
    }

    private fun shareApp() {
        // The shared text carries a store link built from this app's package name.
        val appPackage = "https://play.google.com/store/apps/details?id=${packageName}"
        val shareIntent = Intent(Intent.ACTION_SEND)
        val shareMessage = "Hi, I'm using ${getString(R.string.app_name)} app to watch free live tv channels around the world.\n\nDownload Now:\n${appPackage}"
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        startActivity(Intent.createChooser(shareIntent, "Share app using"))
    }

    private fun openPrivacyPolicy() {
        try {
            val uri = Uri.parse(getString(R.string.app_privacy_policy))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The page opens without staying in history. From API 21 it also opens as its own
            // document task, while older versions mark it to be cleared when the task is reset.
            var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            if (Build.VERSION.SDK_INT >= 21) {
                flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            } else {
                flags = flags or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
            }
            intent.addFlags(flags)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Error ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadSettingsActivity() {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    override fun onBackPressed() {
        // The first press sets the flag and posts a reset 1500 ms later on the main looper. A
        // second press before then falls through to the normal back handling and exits.
        if (!shouldExit) {
            shouldExit = true
            Handler(Looper.getMainLooper()).postDelayed({
                shouldExit = false
            }, 1500)
            Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT).show()
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle consumes the home button to open or close the drawer, so that press
        // never reaches the dispatch below.
        if (mToggle.onOptionsItemSelected(item)) {
            return true
        }
        when (item.itemId) {
            R.id.action_home -> loadHomeFragment()
            R.id.action_favourite -> loadFavouriteFragment()
            R.id.action_share -> shareApp()
            R.id.action_privacy_policy -> openPrivacyPolicy()
            R.id.action_settings -> loadSettingsActivity()
            R.id.action_copyrights -> showDisclaimer()
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onPause() {
        adsManager?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adsManager?.onResume()
        // Interstitial is loaded one resume ahead and shown every third resume
        if (showAdIn == 1) {
            adsManager?.loadInterstitialAd()
        }
        if (showAdIn == 0) {
            showAdIn = 2
            adsManager?.showInterstitialAd()
        } else {
            --showAdIn
        }
    }

    override fun onDestroy() {
        // Null when the ad config never arrived, in which case there is nothing to release.
        adsManager?.onDestroy()
        super.onDestroy()
    }
}
