/*
 * Settings screen hosting a PreferenceFragment built from R.xml.preferences, with some entries
 * removed as it is created. Tapping a preference plays a click and routes by key to a dialog, the
 * help viewer or the privacy settings. A change to the select-permission preference is pushed into
 * AppSettings, but only while the fragment is resumed, because its listener is registered in
 * onResume and removed in onPause.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bridemex.drivingtest.data.CategoryStore;
import com.bridemex.lgvtheorytestfree.R;

import lib.services.consent.ConsentManager;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // Uses the platform fragment manager, because PreferenceFragment is a platform fragment
        // rather than an AndroidX one.
        getFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

        /**
         * Set in onActivityCreated. The dialogs and the click sound use it, so they depend on the
         * fragment already being attached to its activity.
         */
        Context context;

        void showAbout() {
            AppSettings.showMessage(context, AppSettings.getAppName(), context.getString(R.string.about_text), context.getString(R.string.ok));
        }

        /**
         * Must run after addPreferencesFromResource, because the keys it looks up come from that
         * XML. It removes the tests category from the root screen, restore purchases from the
         * settings category, and the social entry, so none of them are ever shown.
         */
        void setupPreferences() {
            PreferenceCategory testsCategory = (PreferenceCategory) findPreference("pref_key_tests");
            PreferenceScreen screen = (PreferenceScreen) findPreference("pref_key_screen");
            screen.removePreference(testsCategory);
            PreferenceCategory settingsCategory = (PreferenceCategory) findPreference("pref_key_settings");
            Preference restorePref = settingsCategory.findPreference("pref_key_restore_purchases");
            settingsCategory.removePreference(restorePref);
            Preference socialPref = findPreference("pref_key_social");
            getPreferenceScreen().removePreference(socialPref);
        }

        /**
         * The first listener, given after the no and yes labels, only cancels the dialog; the
         * second resets the scores through CategoryStore.resetScores.
         */
        void showResetScoresDialog() {
            AppSettings.showConfirmDialog(context, getString(R.string.opc_reset_scores), getString(R.string.msg_reset), getString(R.string.no), getString(R.string.yes), new DialogInterface.OnClickListener(){
                @Override
                public void onClick( DialogInterface dialog, int id )
                {
                    dialog.cancel();
                }
            }, new DialogInterface.OnClickListener(){
                @Override
                public void onClick( DialogInterface dialog, int id )
                {
                    CategoryStore.resetScores();
                }
            });
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            context = getActivity();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            setupPreferences();
        }

        @Override
        public void onPause() {
            super.onPause();
            PreferenceScreen prefScreen = getPreferenceScreen();
            // Paired with the registration in onResume, so no change callbacks arrive while the
            // fragment is paused.
            prefScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Routes by key; every branch ends in super.onPreferenceTreeClick, whose result is
            // returned.
            String key = preference.getKey();
            Log.d("PREF", "click: " + key);
            SoundPlayer.play(R.raw.click, context);
            if( key.equals("pref_key_reset_scores") )
            {
                showResetScoresDialog();
            } else if( key.equals("pref_key_restore_purchases") ) {
            } else if( key.equals("pref_key_instructions") ) {
                Intent intent = new Intent(getActivity(), VisorActivity.class);
                intent.putExtra("title", getActivity().getString(R.string.title_help));
                // The path of help.html under assets/ is appended to the asset URL.
                String uri =  CategoryStore.readAsset("help.html");
                intent.putExtra("url", "file:///android_asset/"+uri);
                startActivity(intent);
            } else if( key.equals("pref_key_about") ) {
                showAbout();
            } else if( key.equals("pref_key_follow_us") ) {
            } else if( key.equals("pref_key_privacy") ) {
                // The cast requires the host activity to be a FragmentActivity; the completion
                // callback is empty.
                ConsentManager.showPrivacySettings((FragmentActivity)getActivity(), () -> {});
            }

            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onResume() {
            super.onResume();
            PreferenceScreen prefScreen = getPreferenceScreen();
            prefScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Log.d("PREF", "change: " + key);
            // Only the select-permission key is acted on. Its string value, or LGV when it is
            // absent, goes to AppSettings.setSelectPermission, so screens opened later use the new
            // permission.
            if( key.equals("pref_key_select_permission") ) {
                String permission = prefs.getString(key, "LGV");
                AppSettings.setSelectPermission(permission);
            }
        }
    }
}
