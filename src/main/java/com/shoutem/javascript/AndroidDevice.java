/*
 * Gives the page's JavaScript read access to the activity's current location fix and version
 * number, and only methods marked @JavascriptInterface are visible to the page.
 */
package com.shoutem.javascript;

import android.location.Location;
import android.webkit.JavascriptInterface;

import hr.lanlelin.n151052782.HomeActivity;

/** The web app's seDevice */
public class AndroidDevice {
    private final HomeActivity activity;

    public AndroidDevice(HomeActivity activity) {
        this.activity = activity;
    }

    /** "latitude,longitude" of the best fix, empty before one */
    @JavascriptInterface
    public String getLocation() {
        Location location = activity.getLocation();
        // Doubles print in Java's default form, e.g. 45.0,16.0.
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    @JavascriptInterface
    public int getVersion() {
        return activity.getVersion();
    }
}
