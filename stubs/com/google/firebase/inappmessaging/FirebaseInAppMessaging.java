package com.google.firebase.inappmessaging;

import android.util.Log;

/** Stand-in for Firebase In-App Messaging's entry point. */
public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    public void setAutomaticDataCollectionEnabled(boolean enabled) {
        // Only logs; the real call turns data collection on or off.
        Log.i("InAppMessaging", "data collection " + enabled);
    }
}
