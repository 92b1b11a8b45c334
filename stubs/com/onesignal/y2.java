package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/** Stand-in for OneSignal's static API: nothing is sent. */
public class y2 {
    public enum z { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }

    public interface l0 {
        void a(boolean granted);
    }

    private static Context context;

    public static void G1(z logLevel, z visualLevel) {}

    public static void D1(String appId) {
        Log.i("OneSignal", "Push SDK not available");
    }

    public static void r1() {}

    public static void M0(Context c) {
        context = c.getApplicationContext();
    }

    public static void i1(boolean consentGiven) {}

    public static void g1(boolean fallbackToSettings, l0 handler) {
        handler.a(Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }
}
