// Replacement for the appirater rating-prompt library (no registry serves it): when to ask, and the Rate / Later / Never dialog.
package com.zemariamm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class AppirateUtils {
    public static boolean shouldAppirater(Context context, int numStarts) {
        SharedPreferences preferences = AppiraterPreferences.get(context);
        return preferences.getInt(AppiraterPreferences.LAUNCHES, 0) >= numStarts
                && !preferences.getBoolean(AppiraterPreferences.ANSWERED, false);
    }

    public static void appiraterDialog(final Context context, final AppiraterBase appirater) {
        new AlertDialog.Builder(context)
                .setMessage("Would you like to rate this app?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        answer(context);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        appirater.processRate();
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        answer(context);
                        appirater.processNever();
                    }
                })
                .show();
    }

    private static void answer(Context context) {
        AppiraterPreferences.get(context).edit().putBoolean(AppiraterPreferences.ANSWERED, true).commit();
    }
}
