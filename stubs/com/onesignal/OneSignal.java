package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

/** Stand-in for OneSignal's static API: nothing is sent. */
public class OneSignal {
    public enum LOG_LEVEL { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }

    public interface PromptForPushNotificationPermissionResponseHandler {
        void response(boolean accepted);
    }

    private static Context context;

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {}

    public static void setAppId(String appId) {
        Log.i("OneSignal", "Push SDK not available");
    }

    public static void r1() {}

    public static void initWithContext(Context c) {
        context = c.getApplicationContext();
    }

    public static void provideUserConsent(boolean consentGiven) {}

    public static void promptForPushNotifications(boolean fallbackToSettings, PromptForPushNotificationPermissionResponseHandler handler) {
        // Never shows a prompt: it reports whether notification permission is already held, always
        // true below API 33, where OneSignal would ask the user.
        handler.response(Build.VERSION.SDK_INT < 33
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }
}
