// Replacement for the appirater rating-prompt library (no registry serves it): the activity that counts launches.
package com.zemariamm.appirater;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class AppiraterBase extends FragmentActivity {
    public abstract void processRate();

    public abstract void processNever();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppiraterPreferences.countLaunch(this);
    }
}
