/*
 * Sets up an analytics bridge for page script: init obtains the FirebaseAnalytics instance for the
 * activity and adds an AnalyticsWebInterface to the webview under that name, while destroy does
 * nothing.
 */
package com.elsano.farmaciabarata.plugins.firebaseAnalytics;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elsano.farmaciabarata.MainActivity;
import com.elsano.farmaciabarata.R;
import com.elsano.farmaciabarata.plugins.PluginInterface;

public class FirebaseAnalyticsPlugin implements PluginInterface {

    @Override
    public void init(Context context) {
        AppCompatActivity activity = (MainActivity) context;
        // The returned instance is not kept.
        FirebaseAnalytics.getInstance(activity);
        WebView webview = activity.findViewById(R.id.webview);

        webview.addJavascriptInterface(new AnalyticsWebInterface(activity), "AnalyticsWebInterface");
    }

    @Override
    public void destroy(Context context) {

    }
}
