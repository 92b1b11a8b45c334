package com.google.firebase.messaging;

import android.util.Log;

/** Stand-in for Firebase Messaging: no messages are received. */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // Only logs; the real call switches automatic token creation.
        Log.i("FirebaseMessaging", "auto-init " + enabled);
    }
}
