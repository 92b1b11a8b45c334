/*
 * Only logs each call; the AppsFlyer SDK reports these to its servers.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AppsFlyer SDK: nothing is recorded remotely. */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, Object conversionListener, Context c) {
        Log.i("AppsFlyer", "init");
    }

    public void start(Context c) {
        Log.i("AppsFlyer", "start");
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        Log.i("AppsFlyer", "customer id " + id);
    }
}
