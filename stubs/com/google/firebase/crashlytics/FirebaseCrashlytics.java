package com.google.firebase.crashlytics;

import android.util.Log;

/** Stand-in for Firebase Crashlytics' entry point. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Only logs; Crashlytics stores this setting across launches.
        Log.i("Crashlytics", "collection " + enabled);
    }
}
