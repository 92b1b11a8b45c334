package com.google.firebase.inappmessaging;

import android.util.Log;

/** Stand-in for Firebase In-App Messaging's entry point. */
public class r {
    private static final r instance = new r();

    public static r c() {
        return instance;
    }

    public void g(boolean enabled) {
        Log.i("InAppMessaging", "data collection " + enabled);
    }
}
