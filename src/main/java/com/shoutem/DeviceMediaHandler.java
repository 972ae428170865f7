/*
 * Sends native results back to the web page: each method wraps its value with
 * DeviceUrl.callbackUrl and passes the javascript: URL to HomeActivity.mApp.goUrl, so a file
 * arrives as its file: URI and a result code as decimal text, e.g. onActivityError("0").
 */
package com.shoutem;

import android.net.Uri;

import java.io.File;

import hr.lanlelin.n151052782.HomeActivity;

public class DeviceMediaHandler {
    public static void onImageActivitySuccess(File imageFile) {
        HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl("onImageActivitySuccess", Uri.fromFile(imageFile).toString()));
    }

    public static void onActivityError(int resultCode) {
        HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl("onActivityError", String.valueOf(resultCode)));
    }

    public static void onQrCodeReaderActivitySuccess(String contents) {
        HomeActivity.mApp.goUrl(DeviceUrl.callbackUrl("onQrCodeReaderActivitySuccess", contents));
    }
}
