/*
 * Shared string keys: the package names of external video players, with display labels in
 * playerMap, and the preference keys for the ads configuration.
 */
package com.lanlaro.iptv.app.utils

class Constants {

    companion object {
        const val VLC = "org.videolan.vlc"
        const val KM_PLAYER = "com.kmplayer"
        const val KM_PLAYER_PLUS = "com.kmplayer.d"
        const val MX_PLAYER = "com.mxtech.videoplayer.ad"
        const val MX_PLAYER_PRO = "com.mxtech.videoplayer.pro"

        /**
         * Pref keys of the ads config: MainActivity saves them and AdsManager reads them.
         */
        const val DISPLAY_ADS = "display_ads"
        const val ADMOB_APP_ID = "admob_app_id"
        const val ADMOB_PUB_ID = "admob_pub_id"
        const val ADMOB_BANNER_ID = "admob_banner_id"
        const val ADMOB_INTERSTITIAL_ID = "admob_interstitial_id"
        const val FB_BANNER_ID = "fb_banner_id"
        const val FB_INTERSTITIAL_ID = "fb_interstitial_id"

        /**
         * Keyed by package name. The free and paid variants of KM Player and of MX Player map to
         * the same label, so a label alone does not identify the package.
         */
        val playerMap = hashMapOf(VLC to "VLC Player", KM_PLAYER to "KM Player", KM_PLAYER_PLUS to "KM Player", MX_PLAYER to "MX Player", MX_PLAYER_PRO to "MX Player")
    }

}
