/*
 * Sets up process-wide services when the application starts and tracks whether the app as a whole
 * is in the foreground. onCreate stores the static instance and starts AppsFlyer, remote config,
 * the app-open ads manager and OneSignal. It then registers the application itself with
 * ProcessLifecycleOwner. The ads manager shows ads only while AppSettings.getProStatus() is not 1
 * and uses SplashActivity as its splash screen. onStateChanged flips SplashActivity.isFirstLaunch
 * as the whole process moves between started and stopped.
 */
package com.bridemex.drivingtest;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appsflyer.AppsFlyerLib;
import com.iteration.ads.AppOpenAdsManager;
import com.onesignal.OneSignal;
import com.bridemex.lgvtheorytestfree.R;

import androidx.multidex.MultiDexApplication;
import f.c.b.c;

public class DrivingApp extends MultiDexApplication implements LifecycleEventObserver {

    private static DrivingApp instance;

    /**
     * Returns null until onCreate has run.
     */
    public static DrivingApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any initialiser below runs, so getInstance already returns this application
        // during them.
        instance = this;

        // AppsFlyer
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);

        // Init Didomi
        c.f(this, getString(R.string.app_didomi_api_key));

        // Remote Config
        RemoteConfig.init();

        // Only show ads to free users
        AppOpenAdsManager.getInstance().setShowAdsCondition(() -> AppSettings.getProStatus() != 1);

        // Launch activity as splash
        AppOpenAdsManager.getInstance().setSplashActivity(SplashActivity.class);

        // App Open Ad
        AppOpenAdsManager.getInstance().init(this, this.getString(R.string.admob_app_open_ad_id));

        // OneSignal
        initOneSignal();

        // Lifecycle observer
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void initOneSignal(){

        // The first level turns on verbose logging and the second turns off on-screen alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        OneSignal.setAppId(getString(R.string.one_signal_app_id));

        OneSignal.r1();

        // The app id is set before initWithContext is called.
        OneSignal.initWithContext(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

        switch (event){
            // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP,
            // after a short delay, when the last one stops, so moving between the app's own
            // screens does not toggle the flag.
            case ON_START:
                //The app has gone to the foreground
                SplashActivity.isFirstLaunch = true;
                break;
            case ON_STOP:
                // Other events leave the flag unchanged; this last case needs no break because
                // nothing follows it.
                SplashActivity.isFirstLaunch = false;
        }
    }
}
