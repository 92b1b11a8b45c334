package com.iteration.ads;

/** Stand-in for the ad SDK's banner: no banner is ever shown. */
public class BannerView {
    private static boolean closeShow;

    public static void setCloseShow(boolean show) {
        closeShow = show;
    }
}
