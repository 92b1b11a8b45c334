package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in for Firebase Analytics: events are only logged on the device. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;
    private boolean enabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context c) {
        if (instance == null) {
            instance = new FirebaseAnalytics(c.getApplicationContext());
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.i("Analytics", name + " " + params);
        }
    }

    /**
     * Makes its own random ID, kept in shared preferences, and returns a finished task; Firebase
     * supplies the real ID.
     */
    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return new Task<>(true, id);
    }
}
