/* Stand-in for Audience Network (its code ships as a dex that the JVM host cannot load): only the members the app calls. It loads no ad (no fill) and keeps what it is given. */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
