package com.elsano.farmaciabarata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheStartPageWithThePluginsInterfaces() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("http://127.0.0.1:8080/", webView.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertNotNull(webView.getJavascriptInterface("ReskytHandlerGoogleSignIn"));
        assertNotNull(webView.getJavascriptInterface("ReskytHandlerFBSignIn"));
        assertNotNull(webView.getJavascriptInterface("AnalyticsWebInterface"));
    }
}
