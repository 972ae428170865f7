// Stand-in for the Facebook sign-in service: it only logs the activity results handed to it.
package com.facebook.android;

import android.content.Intent;
import android.util.Log;

public class Facebook {
    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        // data is dropped here, while the Facebook SDK completes sign-in from it.
        Log.i("Facebook", appId + " authorizeCallback " + requestCode + " " + resultCode);
    }
}
