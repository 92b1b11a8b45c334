package lib.services.consent;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/** Stand-in for the consent (CMP) library: the flow completes at once and no vendor has consent. */
public class ConsentManager {
    public static void requestConsent(Activity a, Runnable onComplete, Runnable onSkipped) {
        onComplete.run();
    }

    public static boolean hasConsent(String vendorId) {
        return false;
    }

    public static void showPrivacySettings(FragmentActivity a, Runnable onClosed) {
        Log.i("Consent", "Privacy settings not available");
        onClosed.run();
    }
}
