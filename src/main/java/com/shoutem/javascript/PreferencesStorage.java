/*
 * Lets the page's JavaScript get, set and remove string values by key, kept in the private
 * SharedPreferences file named HomeActivity.PREFS_NAME, so values outlive the process.
 */
package com.shoutem.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import hr.lanlelin.n151052782.HomeActivity;

/** The web app's seStorage: items kept in the SharedPreferences named HomeActivity.PREFS_NAME */
public class PreferencesStorage {
    private final SharedPreferences preferences;

    public PreferencesStorage(Context context) {
        preferences = context.getSharedPreferences(HomeActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getItem(String key) {
        // An absent key gives null.
        return preferences.getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // commit writes to disk before returning, so the value survives even if the process dies
        // right after.
        preferences.edit().putString(key, value).commit();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        preferences.edit().remove(key).commit();
    }
}
