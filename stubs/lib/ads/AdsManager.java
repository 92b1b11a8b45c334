package lib.ads;

import android.app.Activity;

import com.iteration.ads.common.listener.AdListener;
import com.iteration.ads.listeners.interstitial.LoadListener;
import com.iteration.ads.listeners.interstitial.ShowListener;

/** Stand-in for the ad SDK's interstitials: none ever loads. */
public class AdsManager {
    public static void loadInterstitial(Activity a, String admobId, String amazonId, String huaweiId, LoadListener listener, boolean x) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    public static void initAds(Activity a, String admobId, String amazonId, String huaweiId, LoadListener listener, boolean x) {
        loadInterstitial(a, admobId, amazonId, huaweiId, listener, x);
    }

    public static boolean isAdReady() {
        return false;
    }

    public static void showInterstitial(Activity a, String admobId, String huaweiId, AdListener listener) {
        if (listener instanceof ShowListener) {
            ((ShowListener) listener).onFinished(false);
        }
    }
}
