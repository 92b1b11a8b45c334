package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics' entry point. */
public class g_2 {
    private static final g_2 instance = new g_2();

    public static g_2 a() {
        return instance;
    }

    public void c(boolean enabled) {
        Log.i("Crashlytics", "collection " + enabled);
    }
}
