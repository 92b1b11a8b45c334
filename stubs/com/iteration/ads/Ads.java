package com.iteration.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDK: no ad network is started. */
public class Ads {
    public static void initAmazon(Context context, String key) {
        Log.i("Ads", "Amazon ads not available");
    }
}
