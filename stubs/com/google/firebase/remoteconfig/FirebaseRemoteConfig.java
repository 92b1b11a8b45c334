package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Remote Config: only the XML defaults; there is no server to fetch from. */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(int xmlResId) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(xmlResId);
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e("RemoteConfig", "Cannot read defaults", e);
            return new Task<>(false, null);
        }
        return new Task<>(true, null);
    }

    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        // Always fails, as there is no server; the real fetch downloads values.
        return new Task<>(false, null);
    }

    public Task<Boolean> activate() {
        // Reports that nothing new was activated, as no fetch can succeed.
        return new Task<>(true, false);
    }

    public boolean getBoolean(String key) {
        String v = values.get(key);
        // Takes only exact "true" or "1"; Remote Config also accepts forms such as "yes" or "on",
        // in any case.
        return "true".equals(v) || "1".equals(v);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
