package com.iteration.ads;

import android.app.Application;
import android.util.Log;

/** Stand-in for the ad SDK's app-open ads: no ad is ever available. */
public class AppOpenAdsManager {
    public interface ShowAdsCondition {
        boolean canShow();
    }

    private static final AppOpenAdsManager instance = new AppOpenAdsManager();
    private ShowAdsCondition condition;

    public static AppOpenAdsManager getInstance() {
        return instance;
    }

    public void setShowAdsCondition(ShowAdsCondition c) {
        condition = c;
    }

    public void setSplashActivity(Class<?> c) {}

    public void init(Application app, String adUnitId) {}

    public boolean canShowAds() {
        return condition == null || condition.canShow();
    }

    public void load() {
        Log.i("AppOpenAds", canShowAds() ? "No app-open ad available" : "Ads are off");
    }
}
