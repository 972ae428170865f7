// Replacement for the appirater rating-prompt library (no registry serves it): launches, first launch and the user's answer.
package com.zemariamm.appirater;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppiraterPreferences {
    static final String LAUNCHES = "launches";
    static final String FIRST_LAUNCH = "firstLaunch";
    static final String ANSWERED = "answered";

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
    }

    static void countLaunch(Context context) {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1);
        if (!preferences.contains(FIRST_LAUNCH)) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.commit();
    }

    public static long havePassedSeconds(Context context) {
        long now = System.currentTimeMillis();
        return (now - get(context).getLong(FIRST_LAUNCH, now)) / 1000;
    }
}
