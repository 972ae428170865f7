/*
 * Carries out device: URLs the page navigates to, against HomeActivity.mApp and its retained audio
 * and download fragments. The URI host names the action and the query parameters carry its
 * arguments. After any device URL, known or not, it calls deviceUrlProcessed and reports the URL
 * as handled, while other schemes return false untouched.
 */
package com.shoutem;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.shoutem.fragment.AudioPlayerFragment;
import com.shoutem.fragment.DownloadFragment;

import hr.lanlelin.n151052782.HomeActivity;

/** Does the actions of device://ACTION?NAME=VALUE URLs that the web app opens */
public class UrlHandler {
    private static final String TAG = UrlHandler.class.getName();

    public boolean handleUrl(String url) {
        if (!url.startsWith("device:")) {
            return false;
        }
        HomeActivity app = HomeActivity.mApp;
        FragmentManager fragments = app.getSupportFragmentManager();
        Uri uri = Uri.parse(url);
        // A URL with no host yields "null" here and lands in the default branch instead of
        // throwing on a null switch value.
        switch (String.valueOf(uri.getHost())) {
            case "hideSplashScreen":
                app.hideSplashScreen();
                break;
            case "showActivityIndicator":
                // A missing visible parameter parses as false, which hides the indicator.
                app.showActivityIndicator(Boolean.parseBoolean(uri.getQueryParameter("visible")));
                break;
            case "checkAppirater":
                // Both parameters must be present decimal integers.
                app.checkAppirater(Integer.parseInt(uri.getQueryParameter("numStarts")),
                        Integer.parseInt(uri.getQueryParameter("numDays")));
                break;
            case "startImageCaptureIntent":
                app.startImageCaptureIntent();
                break;
            case "startGalleryIntent":
                app.startGalleryIntent(uri.getQueryParameter("libraryText"));
                break;
            case "scanQrCode":
                new IntentIntegrator(app).initiateScan();
                break;
            case "playAudio":
                ((AudioPlayerFragment) fragments.findFragmentByTag(AudioPlayerFragment.TAG)).play(uri.getQueryParameter("url"));
                break;
            case "stopAudio":
                ((AudioPlayerFragment) fragments.findFragmentByTag(AudioPlayerFragment.TAG)).stop();
                break;
            case "download":
                ((DownloadFragment) fragments.findFragmentByTag(DownloadFragment.TAG)).download(uri.getQueryParameter("url"));
                break;
            default:
                Log.w(TAG, "Unknown device URL: " + url);
                break;
        }
        app.deviceUrlProcessed();
        return true;
    }
}
