// Stand-in for the Urban Airship push service's options: pushServiceEnabled, read from assets/airshipconfig.properties.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {
    public boolean pushServiceEnabled;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            // The library also loads its app key and secret from this file; this stub reads only
            // this key.
            options.pushServiceEnabled = Boolean.parseBoolean(properties.getProperty("pushServiceEnabled"));
        } catch (IOException e) {
            Log.e("AirshipConfigOptions", "Error while reading airshipconfig.properties", e);
        }
        return options;
    }
}
