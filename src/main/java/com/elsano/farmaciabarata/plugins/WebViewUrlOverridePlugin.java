package com.elsano.farmaciabarata.plugins;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebViewUrlOverridePlugin {
    /** True or false decides the loading of the URL; null leaves it to the next plugin. */
    Boolean shouldOverrideUrl(WebView view, WebResourceRequest request);
}
