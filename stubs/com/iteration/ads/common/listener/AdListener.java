package com.iteration.ads.common.listener;

/** Stand-in for the ad SDK's ad listener: no ad is ever shown. */
public class AdListener {
    public void onAdShown() {}
}
