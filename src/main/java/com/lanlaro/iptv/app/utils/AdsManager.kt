/*
 * Loads and shows banner and interstitial ads from either AdMob or the Facebook Audience Network.
 * Each call picks the network from the DISPLAY_ADS pref, which must be "admob" or "facebook" in
 * any case; any other value or a missing pref loads nothing. The constructor sets up the chosen
 * network: with initSDK it starts that SDK. In AdMob mode it also asks the consent SDK for the
 * user's status, which later AdMob requests read to decide on non-personalized ads. The host is
 * expected to forward its lifecycle to onPause, onResume and onDestroy.
 */
package com.lanlaro.iptv.app.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.ads.AudienceNetworkAds
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lanlaro.iptv.app.R
import java.net.URL
import java.util.Locale

/**
 * initSDK only decides whether the ad SDK is started here; the AdMob consent request runs either
 * way.
 */
class AdsManager(private val context: Context, initSDK: Boolean = false) {

    private val prefsManager = PrefsManager(context)
    private var bannerAd: AdView? = null
    private var facebookBannerAd: com.facebook.ads.AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var facebookInterstitialAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Assigned only in the AdMob branch of init, yet every AdMob load and revokeConsent read it,
     * so they rely on this instance having been built while DISPLAY_ADS was admob.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Kept in a field so the load listener can show the same form once it has loaded.
     */
    private var form: ConsentForm? = null

    init {
        // equals with ignoreCase true matches "AdMob" or "ADMOB" as well; a null pref matches
        // neither branch, so nothing is set up.
        if (prefsManager.getPrefs(Constants.DISPLAY_ADS).equals("admob", true)) {
            if (initSDK) {
                tryToChangeAppID()
                MobileAds.initialize(context)
            }
            consentInformation = ConsentInformation.getInstance(context)
            // The consent SDK gets a single publisher id, read from prefs.
            val publisherIds = arrayOf(prefsManager.getPrefs(Constants.ADMOB_PUB_ID))

            consentInformation.requestConsentInfoUpdate(
                publisherIds,
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
                        // A form is loaded only for users the SDK places in the EEA or cannot
                        // place, and only while their status is UNKNOWN; a stored PERSONALIZED or
                        // NON_PERSONALIZED answer is left as it is.
                        if (consentInformation.isRequestLocationInEeaOrUnknown) {
                            when (consentStatus) {
                                ConsentStatus.UNKNOWN -> {
                                    loadConsentForm()
                                }
                                else -> {}
                            }
                        }
                    }

                    // On failure no form is shown and the status stays as the consent SDK already
                    // has it.
                    override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
                    }
                })
        } else if (prefsManager.getPrefs(Constants.DISPLAY_ADS).equals("facebook", true)) {
            // The isInitialized check keeps the SDK from being started again when several
            // instances are built with initSDK.
            if (initSDK && !AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.initialize(context)
            }
        }
    }

    fun loadBannerAds(adContainer: LinearLayout) {
        // lowercase here plays the role of ignoreCase in init; a null pref gives null, which
        // matches no branch.
        when (prefsManager.getPrefs(Constants.DISPLAY_ADS)?.lowercase(Locale.getDefault())) {
            "admob" -> {
                loadAdMobBannerAd(adContainer)
            }
            "facebook" -> {
                loadFacebookBannerAd(adContainer)
            }
        }
    }

    fun loadInterstitialAd() {
        when (prefsManager.getPrefs(Constants.DISPLAY_ADS)?.lowercase(Locale.getDefault())) {
            "admob" -> {
                loadAdMobInterstitialAd()
            }
            "facebook" -> {
                loadFacebookInterstitialAd()
            }
        }
    }

    private fun loadAdMobBannerAd(adContainer: LinearLayout) {
        // Create an ad view.
        bannerAd = AdView(context)
        bannerAd?.adUnitId = prefsManager.getPrefs(Constants.ADMOB_BANNER_ID)
        // Adaptive banner sized to the screen width in dp. For example, 1080 px at density 3.0
        // gives 360, and the SDK picks the height for the current orientation.
        bannerAd?.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(bannerAd!!.context, calculateAdSize()))
        // Each call adds a new view and overwrites bannerAd, so onPause, onResume and onDestroy
        // reach only the latest banner.
        adContainer.addView(bannerAd)
        // Create an ad request.
        val extras = Bundle()
        // Setting npa to "1" in the AdMob adapter extras asks for non-personalized ads; any other
        // status sends an empty bundle.
        if (consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED) {
            extras.putString("npa", "1")
        }

        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        bannerAd?.loadAd(adRequest)
    }

    private fun loadAdMobInterstitialAd() {
        val extras = Bundle()
        if (consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED) {
            extras.putString("npa", "1")
        }

        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        // Once an ad is held, later calls skip loading. A failed load or a show sets it back to null.
        if (interstitialAd == null) {
            // The load is asynchronous: interstitialAd stays null until onAdLoaded runs, so
            // calling showInterstitialAd right after this shows nothing.
            InterstitialAd.load(context, prefsManager.getPrefs(Constants.ADMOB_INTERSTITIAL_ID), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })
        }
    }

    private fun loadFacebookBannerAd(adContainer: LinearLayout) {
        // Fixed 50 dp high banner; as with AdMob, each call adds another view and replaces the
        // field.
        facebookBannerAd = com.facebook.ads.AdView(context, prefsManager.getPrefs(Constants.FB_BANNER_ID), com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        adContainer.addView(facebookBannerAd)
        facebookBannerAd?.loadAd()
    }

    private fun loadFacebookInterstitialAd() {
        // Every call builds a fresh interstitial, replacing the one held before whether it had
        // loaded or not.
        facebookInterstitialAd = com.facebook.ads.InterstitialAd(context, prefsManager.getPrefs(Constants.FB_INTERSTITIAL_ID))
        facebookInterstitialAd?.loadAd(facebookInterstitialAd!!.buildLoadAdConfig().build())
    }

    /**
     * Tries both networks in turn; only fields that an earlier load set are non-null.
     */
    fun showInterstitialAd() {
        // The cast is evaluated only when an AdMob ad is held, and then context must be an
        // Activity.
        interstitialAd?.show(context as Activity)
        // An interstitial shows once, so the next load fetches a new one.
        interstitialAd = null
        facebookInterstitialAd?.let {
            if (it.isAdLoaded) {
                it.show()
            }
        }
    }

    fun revokeConsent() {
        // Clears the consent SDK's stored answer, so a later instance built in AdMob mode can ask
        // again.
        consentInformation.reset()
        Toast.makeText(context, "GDRP consent revoked", Toast.LENGTH_SHORT).show()
    }

    fun onPause() {
        // Only the AdMob banner is paused and resumed.
        bannerAd?.pause()
    }

    fun onResume() {
        bannerAd?.resume()
    }

    fun onDestroy() {
        // The safe calls make this a no-op for ads that were never loaded.
        bannerAd?.destroy()
        facebookBannerAd?.destroy()
        facebookInterstitialAd?.destroy()
    }

    private fun loadConsentForm() {
        // The form links to the privacy policy string resource; the URL constructor throws
        // MalformedURLException if that string is not a valid URL.
        form = ConsentForm.Builder(context, URL(context.getString(R.string.app_privacy_policy)))
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Showing starts here because load, at the end of the method, is what triggers
                    // this callback.
                    form?.show()
                }

                override fun onConsentFormOpened() {}

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus?,
                    userPrefersAdFree: Boolean?
                ) {
                    // The choice goes to prefs under npa as "0", "1" or "" for UNKNOWN. The two
                    // definite answers also go to the consent SDK, which is what the AdMob loads
                    // read; this class never reads the npa pref.
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> {
                            prefsManager.savePrefs("npa", "0")
                            consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED)
                        }
                        ConsentStatus.NON_PERSONALIZED -> {
                            prefsManager.savePrefs("npa", "1")
                            consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
                        }
                        ConsentStatus.UNKNOWN -> {
                            prefsManager.savePrefs("npa", "")
                        }
                        else -> {}
                    }
                }

                override fun onConsentFormError(errorDescription: String?) {}
            })
            .build()
        // Asynchronous; onConsentFormLoaded shows the form when it is ready.
        form?.load()
    }

    /*
        * Puts the configured AdMob application id into the app's metadata
    */
    private fun tryToChangeAppID() {
        // A missing package entry or null metaData throws, and the exception is swallowed, so the
        // method returns without writing anything.
        try {
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", prefsManager.getPrefs(Constants.ADMOB_APP_ID))
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (npe: NullPointerException) {
        }
    }

    private fun calculateAdSize(): Int {
        val windowManager = (context as Activity).windowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // Width in dp, truncated. For example, 1080 px / 2.625 = 411.4 gives 411; this needs an
        // Activity context for the cast above.
        return (widthPixels / density).toInt()
    }

}
