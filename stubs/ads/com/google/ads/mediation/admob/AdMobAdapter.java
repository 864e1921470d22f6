/* Stand-in for Google Mobile Ads (not served in the version the app calls): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.google.ads.mediation.admob;

/** Names the network whose extras a request carries. */
public class AdMobAdapter {
}
