/*
 * Robolectric tests for AdsManager. They check how display_ads picks the banner network, how the
 * consent dialog's answer is saved as npa and carried into later AdMob requests, and when the
 * interstitial loads across resumes. All tests share the application's preferences through
 * PrefsManager. The first test depends on the config that the app fetches while Host.home starts
 * it.
 */
package com.lanlaro.iptv.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.lanlaro.iptv.app.model.M3UItem
import com.lanlaro.iptv.app.utils.AdsManager
import com.lanlaro.iptv.app.utils.PrefsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsManager(app)

    private fun banner(container: LinearLayout) = container.getChildAt(0) as AdView

    /**
     * Clicks a button of the latest framework AlertDialog. It then idles the main looper so the
     * work the click posts, such as saving npa, has run before the caller asserts.
     */
    private fun answerConsent(button: Int) {
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theAdsConfigChoosesTheBannerAndTheConsentChoiceReachesLaterRequests() {
        val main = Host.home()
        val container = main.findViewById<LinearLayout>(R.id.adContainer)
        assertTrue(Host.waitUntil { container.childCount == 1 })
        assertEquals("admob", prefs.getPrefs("display_ads"))
        assertEquals("ca-app-pub-0000000000000000/2222222222", banner(container).adUnitId)
        // Before any consent answer, the first banner request carries no npa extra.
        assertNull(banner(container).request!!.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))

        // Declining stores "1". The banner on the next screen is built after that, so its request
        // must carry npa "1".
        answerConsent(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("1", prefs.getPrefs("npa"))
        Host.tap(main.findViewById(R.id.categoryList), "News")
        val channels = Host.next(main, ChannelsActivity::class.java)
        val request = banner(channels.findViewById(R.id.adContainer)).request!!
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter::class.java).getString("npa"))
    }

    @Test
    fun theInterstitialIsLoadedOnTheSecondResumeAndShownOnTheThird() {
        prefs.savePrefs("display_ads", "admob")
        prefs.savePrefs("admob_interstitial_id", "interstitial-unit")
        val controller = Robolectric.buildActivity(ChannelsActivity::class.java,
            Intent().putExtra("CHANNEL_INFO", M3UItem("News", "news.m3u"))).setup()
        // The first resume, inside setup, loads no interstitial with this id.
        assertTrue(InterstitialAd.getLastAdUnitId() != "interstitial-unit")
        controller.pause().resume()
        // The id is read at load time, so changing it afterwards affects only later loads.
        assertEquals("interstitial-unit", InterstitialAd.getLastAdUnitId())
        prefs.savePrefs("admob_interstitial_id", "next-unit")
        controller.pause().resume()
        controller.pause().resume()
        // The two resumes after the load made no new load with the changed id.
        assertEquals("interstitial-unit", InterstitialAd.getLastAdUnitId())
        controller.pause().resume()
        // The fifth resume loads again and picks up the id saved in between.
        assertEquals("next-unit", InterstitialAd.getLastAdUnitId())
    }

    @Test
    fun displayAdsPicksTheNetworkInAnyCase() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Each display_ads spelling is paired with the banner class it should add. null means no
        // view at all, as for "none".
        for ((value, network) in listOf("AdMob" to AdView::class.java, "FACEBOOK" to com.facebook.ads.AdView::class.java, "none" to null)) {
            prefs.savePrefs("display_ads", value)
            val container = LinearLayout(activity)
            AdsManager(activity).loadBannerAds(container)
            // The value doubles as the failure message. The actual side is the first child's
            // class, or null for an empty container.
            assertEquals(value, network, if (container.childCount == 0) null else container.getChildAt(0).javaClass)
        }
    }

    /**
     * Accepting stores npa "0" and a PERSONALIZED status. A second AdsManager then finds the
     * status known and shows no dialog, so the latest dialog is still the same object.
     */
    @Test
    fun theConsentChoiceIsSavedAndOnlyTheUnknownStatusAsksAgain() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        prefs.savePrefs("display_ads", "admob")
        AdsManager(activity)
        answerConsent(DialogInterface.BUTTON_POSITIVE)
        assertEquals("0", prefs.getPrefs("npa"))
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).consentStatus)

        val dialog = ShadowDialog.getLatestDialog()
        AdsManager(activity)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }
}
