/*
 * Home screen of the quiz app. Each menu button is wired to openScreen, which starts the test,
 * category, search, stats, book and settings screens, or sends the user to store pages and
 * purchase prompts depending on pro status. Every incoming intent goes through
 * showAdThenHandleIntent: the first one in onCreate and later ones in onNewIntent. That method
 * shows an interstitial if one is ready, then reads the host, test and num_questions extras that
 * SplashActivity.launchMain puts and can open a test directly. On Android 13 and later, a
 * notification banner stays visible while POST_NOTIFICATIONS is not granted; its button asks again
 * or opens settings, and the result refreshes the banner.
 */
package com.bridemex.drivingtest;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.iteration.ads.listeners.interstitial.ShowListener;
import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.drivingtest.firebase.AnalyticsManager;
import com.bridemex.drivingtest.notifications.Notifications;
import com.bridemex.lgvtheorytestfree.R;

import lib.ads.AdsManager;
import ui.launch.prompt.LaunchPrompt;

public class MainActivity extends BaseActivity {

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. That lets the rationale dialog
     * launch the request later.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> onNotificationPermissionResult(isGranted));

    /**
     * Called once from onCreate after setContentView, because every lookup here needs the main
     * layout inflated. Each button maps to one openScreen code.
     */
    private void setupClickListeners() {
        findViewById(R.id.Bt_Mock).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen(0); }
        });
        findViewById(R.id.Bt_Practice).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen(1); }
        });
        findViewById(R.id.Bt_Search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen(2); }
        });
        findViewById(R.id.Bt_Stats).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen(3); }
        });
        findViewById(R.id.Bt_Book).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen( 4 ); }
        });
        findViewById(R.id.Bt_Settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen(5); }
        });
        findViewById(R.id.Bt_Fullversion).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen( 6 ); }
        });
        // Test con Hazard Perception
        findViewById(R.id.bt_hazard_test).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen( 9 ); }
        });

        findViewById(R.id.Bt_SelectPermission).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { openScreen( 7 ); }
        });

        // Hides the free badge for any status other than 0, while the other checks in this class
        // compare the status against 1.
        if (AppSettings.getProStatus() != 0)
            findViewById(R.id.free_image).setVisibility(View.INVISIBLE);

        // Notifications banner
        findViewById(R.id.btnActivate).setOnClickListener(this::onActivateClicked);
    }

    /**
     * Its signature matches DialogInterface.OnClickListener so it can be the dialog's accept
     * action; it ignores dialog and which.
     */
    private void requestNotificationPermission(DialogInterface dialog, int which) {
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void onActivateClicked(View view) {
        checkNotificationPermission();
    }

    /**
     * Whether or not the permission was granted, the banner is recomputed from the real permission
     * state, so a denial leaves it visible.
     */
    private void onNotificationPermissionResult(Boolean isGranted) {
        updateNotificationsBanner();
    }

    /**
     * Opens this app's page in the system notification settings. When called from
     * checkNotificationPermission, the O check always passes, because that caller already requires
     * Android 13; below O the method does nothing.
     */
    private void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivity(
                new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
            );
        }
    }

    private final static String SHOW_PROMOTION_KEY = "SHOW_PROMOTION_KEY";

    /**
     * Writes the flag to the default SharedPreferences under SHOW_PROMOTION_KEY with apply(), so
     * the write is asynchronous. Being static, it can be called with any Context.
     */
    public static void setPromotionShown(Context context, boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(SHOW_PROMOTION_KEY, shown).apply();
    }

    /**
     * Deep-link handling waits for the interstitial. With an ad ready, handleDeepLink runs in
     * onFinished whether or not the ad completed; otherwise it runs at once. This way a test
     * screen is opened only after the ad has closed.
     */
    private void showAdThenHandleIntent(final Intent intent) {
        if (AdsManager.isAdReady()) {
            AdsManager.showInterstitial(this, getString(R.string.splash_admob), "", new ShowListener() {
                @Override
                public void onFinished(boolean completed) {
                    super.onFinished(completed);
                    handleDeepLink(intent);
                }
            });
        } else {
            handleDeepLink(intent);
        }
    }

    /**
     * Android versions before 13 grant notifications without a runtime request, so the banner is
     * always hidden there.
     */
    private void updateNotificationsBanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.ctLyNotifications).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ctLyNotifications).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.ctLyNotifications).setVisibility(View.GONE);
        }
    }

    private void showGoProPromotion() {
        AppSettings.showPromotionDialog(this, false);
    }

    /**
     * Reads plain extras, not a URI. It needs a non-null intent with extras and a host extra; an
     * unknown host, a missing test extra or an unknown test value does nothing. Example: host
     * make_test, test most_failed and num_questions 20 build a 20-question most-failed test and
     * open it.
     */
    private void handleDeepLink(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String deepLinkHost = intent.getStringExtra("host");

            if (deepLinkHost != null) {
                // For host gopro only a flag is cleared, and only for users whose status is not 1;
                // no screen opens.
                if (deepLinkHost.equals("gopro")) {
                    if (AppSettings.getProStatus() != 1)
                        AppSettings.setDeepLinkFlag(this, "dl_cancel_purchase", false);
                } else if (deepLinkHost.equals("make_test")) {
                    String test = intent.getStringExtra("test");

                    if (test != null) {
                        switch (test) {
                            case "categories":
                                // Opens the categories screen only when a category selection
                                // already exists; an empty selection ignores the link.
                                if (!AppSettings.selectedCategories.isEmpty())
                                    openScreen(1);
                                break;
                            case "mock":
                                openScreen(0);
                                break;
                            case "most_failed":
                                // A missing num_questions falls back to Thresholds.questionCount.
                                // The test is built in CategoryStore before TestActivity starts;
                                // Question 0 starts at the first question, and the transition
                                // animation is turned off.
                                int numQuestions = intent.getIntExtra("num_questions", Thresholds.questionCount);
                                CategoryStore.createMostFailedTest(numQuestions);
                                Intent intentTest = new Intent(this, TestActivity.class);
                                intentTest.putExtra("Mode", 2);
                                intentTest.putExtra("MostFailedMode", 1);
                                intentTest.putExtra("Question", 0);
                                startActivity(intentTest);
                                overridePendingTransition(0, 0);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on Android 13 and later when the permission is missing. If the system says a
     * rationale should be shown, the app's dialog explains why and its accept button launches the
     * request. Otherwise, which includes never having asked before, the user is sent to the system
     * settings.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    AppSettings.showNotificationDialog(this,
                            getString(R.string.alert_notifications_permission_title),
                            getString(R.string.alert_notifications_permission_message),
                            getString(R.string.alert_notifications_permission_accept),
                            (dialog, which) -> requestNotificationPermission(dialog, which));
                } else {
                    // Ir a Ajustes
                    openNotificationSettings();
                }
            }
        }
    }

    /**
     * which: 0 mock (for users without the product, the go-pro promotion), 1 categories, 2 search, 3 stats, 4 book, 5
     * settings, 6 full version, 7 more apps, 9 hazard perception. Any other value only plays the
     * click sound.
     */
    public void openScreen( int which )
    {
        SoundPlayer.play(R.raw.click, this);

        switch( which ) {
            case 0: {
                // The mock test needs status exactly 1. The test is prepared in CategoryStore
                // before TestActivity starts in Mode 1, with the same categories and question
                // count also passed as extras.
                if (AppSettings.getProStatus() == 1) {
                    CategoryStore.prepareTest(AppSettings.categories, AppSettings.permission, Thresholds.questionCount, true);
                    Intent intent = new Intent(this, TestActivity.class);
                    intent.putExtra("Mode", 1);
                    intent.putExtra("m_Categorias", AppSettings.categories);
                    intent.putExtra("m_iTestQuestions", Thresholds.questionCount);
                    startActivity(intent);
                } else
                    showGoProPromotion();

                break;
            }
            case 1:
                // Request codes equal the which value that opened each screen.
                startActivityForResult( new Intent(this, CategoriesActivity.class), 1 );
                break;
            case 2:
                // An interstitial is requested with only the second ad-unit id and no listener;
                // the search screen starts right away without waiting for it.
                AdsManager.showInterstitial(this, null, getString(R.string.app_huawei_interstitial_uuid), null);
                startActivityForResult( new Intent(this, SearchActivity.class), 2 );
                break;
            case 3:
                startActivityForResult( new Intent(this, StatsActivity.class), 3 );
                break;
            case 4:
                startActivityForResult( new Intent(this, IndexBookActivity.class), 4 );
                break;
            case 5:
                startActivityForResult( new Intent(this, SettingsActivity.class), 5 );
                break;
            case 6:
                // Users whose status is not 1 get the purchase screen, and the click is logged as
                // click_gopro_screen_menu. Pro users instead get the store page of the companion
                // app when it is not installed; if it is installed, only the click sound plays.
                int status = AppSettings.getProStatus();
                if( status != 1 )
                {
                    AnalyticsManager.logEvent("click_gopro_screen_menu");
                    AppSettings.showGoPro(this);
                } else if (!AppSettings.isAppInstalled(this, "com.bridemex.hptcgi") ){
                    String url = "market://details?id=" + "com.bridemex.hptcgi";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("store", "No app opens " + url, e);
                    }
                }
                break;
            case 7:
                // Opens the developer page on Play; onResume relabels the button for this code
                // with more_apps.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse( "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                break;
                // Test con Hazard Perception
            case 9:
                // Same store redirect as case 6 but without the pro check; when the companion app
                // is installed, the button only plays the click sound.
                if (!AppSettings.isAppInstalled(this, "com.bridemex.hptcgi")) {
                    String url = "market://details?id=" + "com.bridemex.hptcgi";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("store", "No app opens " + url, e);
                    }
                }
                break;
        }
    }

    void updateFullVersionButton()
    {
        Button btn = findViewById(R.id.Bt_Fullversion);
        // The label depends on status exactly 1: pro users see the companion-app label, which
        // matches what openScreen(6) does for them.
        btn.setText(AppSettings.getProStatus() == 1 ? R.string.opc_get_hpt : R.string.get_full_version );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        AnalyticsManager.logEvent("active_cats_test");

        // Copies the selected permission from AppPreferences into AppSettings before the listeners
        // exist, so any screen opened from here uses it.
        AppSettings.setSelectPermission(AppPreferences.getInstance(this).getSelectPermission());

        setupClickListeners();

        // The launch prompt appears only when isSplashShown() reports true.
        if( isSplashShown() )
            LaunchPrompt.show(this);

        Notifications.schedule(this);

        // A null bundle means a fresh start rather than a recreation, so a rotation does not
        // replay the launch deep link or its interstitial.
        if (savedInstanceState == null) {
            Log.d("deeplink", "checkDeepLink oncreate()");
            showAdThenHandleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs the same ad-then-deep-link path for an intent delivered to the existing instance.
        // setIntent is not called, so getIntent() keeps the original while only this new intent is
        // handled.
        showAdThenHandleIntent(intent);
        Log.d("deeplink", "showInterstitial onNewIntent()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, because the user may have changed the permission in system
        // settings while away.
        updateNotificationsBanner();
        updateFullVersionButton();
        ((Button) findViewById(R.id.Bt_SelectPermission)).setText(R.string.more_apps);
    }

    @Override
    void onProStatusChanged(boolean hasProVersion) {
        super.onProStatusChanged(hasProVersion);
        Button btn = findViewById(R.id.Bt_Fullversion);
        // Only hides the button when pro is gained; a false value leaves its visibility unchanged.
        if(hasProVersion)
            btn.setVisibility(View.GONE);
    }
}
