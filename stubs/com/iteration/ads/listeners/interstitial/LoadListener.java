package com.iteration.ads.listeners.interstitial;

/** Stand-in for the ad SDK's interstitial load listener. */
public interface LoadListener {
    void onLoaded(Object data);
    void onFailed();
}
