package com.iteration.ads.listeners.interstitial;

import com.iteration.ads.common.listener.AdListener;

/** Stand-in for the ad SDK's interstitial show listener. */
public class ShowListener extends AdListener {
    public void onFinished(boolean completed) {}
}
