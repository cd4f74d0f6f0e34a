/*
 * Builds MainActivity through its full Robolectric lifecycle and prints what the shadow WebView
 * recorded: the last loaded URL and, for each of the three JavaScript interface names that the
 * plugins register, the bound object or null. It asserts nothing, so it passes whatever it prints.
 */
package com.elsano.farmaciabarata;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app under Robolectric (README: mvn -B test -Dtest=Launcher); not part of the test suite. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        System.out.println("Loaded: " + webView.getLastLoadedUrl());
        for (String name : new String[]{"ReskytHandlerGoogleSignIn", "ReskytHandlerFBSignIn", "AnalyticsWebInterface"}) {
            System.out.println("window." + name + ": " + webView.getJavascriptInterface(name));
        }
    }
}
