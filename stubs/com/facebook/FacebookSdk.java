// Stand-in for the Facebook SDK entry point (not the real SDK): keeps the app whose preferences hold
// the stand-in sign-in.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class FacebookSdk {
    private static Context app;

    public static void sdkInitialize(Context context) {
        // A new application is a new process: token trackers of the old one are gone.
        if (app != context.getApplicationContext()) AccessTokenTracker.TRACKERS.clear();
        app = context.getApplicationContext();
    }

    static SharedPreferences prefs() {
        return app.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
    }
}
