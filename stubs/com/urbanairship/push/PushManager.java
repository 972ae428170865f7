// Stand-in for the Urban Airship push service: it only logs whether push is enabled.
package com.urbanairship.push;

import android.util.Log;

public final class PushManager {
    public static void enablePush() {
        Log.i("PushManager", "push enabled");
    }

    public static void disablePush() {
        Log.i("PushManager", "push disabled");
    }
}
