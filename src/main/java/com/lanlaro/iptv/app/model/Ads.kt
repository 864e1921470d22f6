/*
 * Plain value holders for the remote ads config, with one nested class of unit ids for each ad
 * network.
 */
package com.lanlaro.iptv.app.model

/**
 * The remote ads config: the ids of both networks, and which one to show in displayAds.
 */
class Ads(val adMob: AdMob, val facebook: Facebook, val displayAds: String) {

    class AdMob(val publisherId: String, val appId: String, val bannerId: String, val interstitialId: String)

    class Facebook(val bannerId: String, val interstitialId: String)
}
