package lib.services.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the billing library: no payment can be taken. */
public class BillingManager {
    public enum ResultCode { SUCCESS, BILLING_UNAVAILABLE, ERROR }

    public interface ConnectListener {
        void onResult(ResultCode code);
    }

    public interface PurchaseListener {
        void onResult(boolean owned);
    }

    private static final Set<String> owned = new HashSet<>();

    public static void setDebug(boolean debug) {}

    public static void connect(Activity a, Product p, ConnectListener l) {
        l.onResult(ResultCode.SUCCESS);
    }

    public static boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    public static void purchase(Activity a, String sku, PurchaseListener l) {
        l.onResult(isOwned(sku));
    }

    /** Only tests call this. */
    public static void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
