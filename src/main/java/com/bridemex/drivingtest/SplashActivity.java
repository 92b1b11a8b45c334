/*
 * Launch screen that chains its startup steps through callbacks. It queries the pro product,
 * connects billing and requests consent. It then sets up analytics and ads according to consent
 * and asks for push permission. Finally it waits for a splash interstitial, or a fixed delay for
 * pro users, before opening MainActivity. A deep link on a first launch skips all of this and
 * opens MainActivity at once. Either way, launchMain forwards the parsed host, test and question
 * count as extras. The ad callbacks and the timers race each other, and the two runnable fields
 * act as a once-only flag so MainActivity is started once.
 */
package com.bridemex.drivingtest;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iteration.ads.Ads;
import com.iteration.ads.AppOpenAdsManager;
import com.iteration.ads.listeners.interstitial.LoadListener;
import com.onesignal.OneSignal;
import com.bridemex.drivingtest.firebase.AnalyticsManager;
import com.bridemex.lgvtheorytestfree.R;

import lib.ads.AdsManager;
import lib.services.billing.BillingManager;
import lib.services.billing.Product;
import lib.services.consent.ConsentManager;

public class SplashActivity extends BaseActivity {
    /**
     * Only when a deep link is present and this is true does onCreate skip the splash.
     */
    public static boolean isFirstLaunch;
    private Handler handler;
    /**
     * Fixed wait for pro users, who get no splash ad: 6 * 1000 = 6000 ms.
     */
    protected int splashDelayMs = 6 * 1000;
    /**
     * Both fields double as the once-only flag: continueToMain sets them to null, and the ad
     * listener checks them for null before running one.
     */
    private Runnable adFailedRunnable = () -> continueToMain();
    private Runnable adLoadedRunnable = () -> continueToMain();

    /**
     * Returns true only for an ACTION_VIEW intent with data. Whenever data is present, it also
     * fills the host, t and nq fields as a side effect. Example: nq=25 sets the count to 25, while
     * nq=abc fails to parse, is logged and leaves the count null.
     */
    private boolean hasDeepLink() {
        boolean hasDeepLink = false;
        Intent intent = getIntent();
        Uri linkUri = intent.getData();
        if ( linkUri != null) {
            hasDeepLink = intent.getAction().equals(Intent.ACTION_VIEW);

            deepLinkHost = linkUri.getHost();

            deepLinkTest = linkUri.getQueryParameter("t");
            if (deepLinkTest != null)
                Log.d("deeplink", "Test = " + deepLinkTest);

            String strQuestions = linkUri.getQueryParameter("nq");
            if (strQuestions != null) {
                try {
                    deepLinkNumQuestions = Integer.parseInt(strQuestions);
                    Log.d("deeplink", "deepLinkNumQuestions = " + deepLinkNumQuestions);
                } catch (Exception e) {
                    Log.d("deeplink", "Error al recibir el n\u00ba de preguntas: " + e.getMessage());
                }
            }
        }

        return hasDeepLink;
    }

    // Runs only once, whichever of the ad callbacks or the timeouts comes first
    private void continueToMain() {
        if (adFailedRunnable != null && adLoadedRunnable != null) {
            adFailedRunnable = null;
            adLoadedRunnable = null;
            launchMain(true);
        }
    }

    private String deepLinkTest = null;
    private Integer deepLinkNumQuestions = null;
    private String deepLinkHost = null;

    /**
     * Reached through the first consent callback. It sets up analytics according to consent,
     * starts the ad SDKs only when the status is not 1, and then moves on to the notification
     * step.
     */
    private void onInitComplete() {
        initAnalytics();

        if (AppSettings.getProStatus() != 1) {
            Ads.initAmazon(this, getString(R.string.app_amazon_key));
            AppOpenAdsManager.getInstance().load();
        }
        requestNotificationPermission();
    }

    private void onBillingResult(BillingManager.ResultCode billingResult) {
        // Billing counts as available only for SUCCESS, but any other code still goes on to
        // consent. Consent's second callback skips analytics and ad setup and goes straight to the
        // permission step.
        AppSettings.setBillingAvailable(billingResult == BillingManager.ResultCode.SUCCESS);

        ConsentManager.requestConsent(SplashActivity.this, () -> onInitComplete(), () -> requestNotificationPermission());
    }

    private void onProductsQueried(Product products) {
        BillingManager.connect(SplashActivity.this, products, bResult -> onBillingResult(bResult));
    }

    /**
     * NEW_TASK with CLEAR_TASK removes the splash from the back stack. splashShown false, used on
     * the direct deep-link path, turns off the transition animation.
     */
    private void launchMain(boolean splashShown) {
       // Proceed to MainActivity
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // These values stay null when no deep link was parsed; MainActivity then finds no host and
        // handles nothing.
        mainIntent.putExtra("test", deepLinkTest);
        mainIntent.putExtra("num_questions", deepLinkNumQuestions);
        mainIntent.putExtra("host", deepLinkHost);
        mainIntent.putExtra("splash_shown", splashShown);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        finish();
        startActivity(mainIntent);
        if (!splashShown) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * On Android 13 and later without the permission, OneSignal shows its prompt and the flow
     * continues whatever the answer; in every other case it continues at once.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(BaseActivity.getAppContext(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                OneSignal.promptForPushNotifications(false, new OneSignal.PromptForPushNotificationPermissionResponseHandler() {
                    @Override
                    public void response(boolean granted) {
                        proceedAfterPermission();
                    }
                });
            } else {
                proceedAfterPermission();
            }
        } else {
            proceedAfterPermission();
        }
    }

    /**
     * Each service is gated by its own consent id through ConsentManager. The Firebase services
     * are switched on, or explicitly off, and with consent, alias ids from AnalyticsManager are
     * also forwarded to AppsFlyer as the customer user id. AppsFlyer is only started, and
     * OneSignal consent only given, when granted; neither is revoked here.
     */
    private void initAnalytics() {

        if (ConsentManager.hasConsent("c:appsflyer-YrPdGF63")) {
            AppsFlyerLib.getInstance().start(this);
        }
        if (ConsentManager.hasConsent("c:googlefir-jQtPHL8g")) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true);

            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            // Iniciar el callback del id del alias
            AnalyticsManager.setAliasListener(alias -> AppsFlyerLib.getInstance().setCustomerUserId(alias));
        } else {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
            FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(false);
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
        if (ConsentManager.hasConsent("c:onesignal-w9NWTrcg")) {
            OneSignal.provideUserConsent(true);
        }
    }

    private void proceedAfterPermission() {
        // Users with status 1 skip the ad and wait splashDelayMs; everyone else waits for the
        // splash ad.
        if (AppSettings.getProStatus() != 1) {
            showSplashAd();
        } else {
            handler.postDelayed(() -> continueToMain(), splashDelayMs);
        }
    }

    private void queryPurchases()
    {
        Product.create(this, getString(R.string.sku_pro_upgrade), Product.ConsumeType.NonConsumable, Product.ItemType.INAPP, products -> {
            onProductsQueried(products);
        });
    }

    void showSplashAd()
    {
        LoadListener listener = new LoadListener() {
            @Override
            public void onLoaded(Object data) {
                if (adLoadedRunnable != null) {
                    adLoadedRunnable.run();
                }
            }
            @Override
            public void onFailed() {
                if (adFailedRunnable != null) {
                    adFailedRunnable.run();
                }
            }
        };

        // If neither ad callback arrives within 10 s, this timer opens MainActivity;
        // continueToMain then turns any later callback into a no-op.
        handler.postDelayed(() -> continueToMain(), 10 * 1000); // Do not delay more than this

        AdsManager.loadInterstitial(this,
                getString(R.string.splash_admob),
                getString(R.string.app_amazon_interstitial_splash_uuid), // amazon
                getString(R.string.app_huawei_interstitial_splash_uuid),
                listener,
                false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash runs unless there is a deep link and isFirstLaunch is true. hasDeepLink is
        // always evaluated first, so its fields are filled even when the splash is shown.
        boolean showSplash = !hasDeepLink() || !isFirstLaunch;
        if (showSplash) {
            setContentView(R.layout.splashscreen);
            // Created only on the splash path; the direct path leaves it null, which is why
            // onDestroy checks for null.
            handler = new Handler(Looper.getMainLooper());
            BillingManager.setDebug(false);
            queryPurchases();
        } else {
            launchMain(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timers so they cannot open MainActivity after this activity has been
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result also resumes the flow through proceedAfterPermission.
        proceedAfterPermission();
    }
}
