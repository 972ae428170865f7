/*
 * Loads the push options once per process into a public field that any code holding the
 * Application can read and change.
 */
package hr.lanlelin.n151052782;

import android.app.Application;

import com.urbanairship.AirshipConfigOptions;

public class ShoutemApp extends Application {
    public AirshipConfigOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        options = AirshipConfigOptions.loadDefaultOptions(this);
    }
}
