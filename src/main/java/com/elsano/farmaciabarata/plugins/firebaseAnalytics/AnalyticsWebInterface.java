/*
 * Lets page JavaScript log Firebase Analytics events and user properties. The @JavascriptInterface
 * methods can be called from the page once the object is added to a WebView. logEvent turns the
 * page's JSON parameter object into a Bundle before logging, and setUserProperty passes its
 * arguments on unchanged.
 */
package com.elsano.farmaciabarata.plugins.firebaseAnalytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** The page's window.AnalyticsWebInterface: hands its events and user properties to Firebase. */
public class AnalyticsWebInterface {
    private static final String TAG = "AnalyticsWebInterface";
    private final FirebaseAnalytics analytics;

    public AnalyticsWebInterface(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        analytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    private static Bundle bundleFromJson(String json) {
        Bundle bundle = new Bundle();
        // With no parameter text, the event is still logged, with an empty Bundle.
        if (json == null || json.isEmpty()) {
            return bundle;
        }
        try {
            JSONObject params = new JSONObject(json);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    // Booleans, nested objects, arrays and JSON null are skipped, and the other
                    // keys are kept.
                    Log.w(TAG, "Value for key " + key + " is not a string or a number");
                }
            }
        } catch (JSONException e) {
            // Unparseable text fails in the JSONObject constructor before any key is read, so the
            // event is logged with an empty Bundle.
            Log.w(TAG, "Failed to parse the event's JSON params", e);
        }
        return bundle;
    }
}
