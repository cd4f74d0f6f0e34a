/*
 * Hosts the start page in a JavaScript-enabled WebView and connects it to three native plugins,
 * which onCreate builds and inits and onDestroy destroys. Each navigation is offered to the
 * plugins that can claim URLs and otherwise loads in the same WebView. EventBus links plugins and
 * activity both ways: posted EvaluateJavascriptEvents run on the UI thread, and every activity
 * result is reposted as an OnActivityResultEvent. A page permission request kept in
 * pendingPermissionRequest is answered when the runtime permission result arrives.
 */
package com.elsano.farmaciabarata;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.elsano.farmaciabarata.events.EvaluateJavascriptEvent;
import com.elsano.farmaciabarata.events.OnActivityResultEvent;
import com.elsano.farmaciabarata.plugins.PluginInterface;
import com.elsano.farmaciabarata.plugins.WebViewUrlOverridePlugin;
import com.elsano.farmaciabarata.plugins.facebookSignInPlugin.FacebookSignInPlugin;
import com.elsano.farmaciabarata.plugins.firebaseAnalytics.FirebaseAnalyticsPlugin;
import com.elsano.farmaciabarata.plugins.googleSignInPlugin.GoogleSignInPlugin;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.DispatchRunnable;
import unnamed.PermissionHolder;

/** Shows the site in a WebView and lends the page the plugins' native features. */
public class MainActivity extends AppCompatActivity {
    public WebView webView;
    public PermissionRequest pendingPermissionRequest;
    private List<PluginInterface> plugins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client reads the plugins field on each call, so it uses the list assigned further
        // down in onCreate.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The first plugin that answers decides; with none, the WebView loads the URL.
                for (PluginInterface plugin : plugins) {
                    if (plugin instanceof WebViewUrlOverridePlugin) {
                        Boolean overridden = ((WebViewUrlOverridePlugin) plugin).shouldOverrideUrl(view, request);
                        if (overridden != null) {
                            return overridden;
                        }
                    }
                }
                // No plugin claimed the URL, so it is loaded here, and returning true tells the
                // WebView the navigation is already handled.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        webView.setWebChromeClient(new PermissionHolder(this));

        // List order is the order of init, destroy and URL claims, so an earlier plugin wins when
        // two would answer the same URL.
        plugins = Arrays.asList(new GoogleSignInPlugin(), new FacebookSignInPlugin(), new FirebaseAnalyticsPlugin());
        for (PluginInterface plugin : plugins) {
            plugin.init(this);
        }
        EventBus.getDefault().register(this);
        webView.loadUrl(getString(R.string.start_url));
    }

    @Override
    protected void onDestroy() {
        for (PluginInterface plugin : plugins) {
            plugin.destroy(this);
        }
        // Mirrors the register in onCreate; a destroyed activity left on the default bus would go
        // on receiving script events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(EvaluateJavascriptEvent event) {
        // The bus can deliver on the posting thread, but the WebView has to be driven from the UI
        // thread.
        runOnUiThread(new DispatchRunnable(15, this, event));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every subscriber gets every result whatever its request code, so each plugin has to pick
        // out its own.
        EventBus.getDefault().post(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    public void eventStartIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1002 || pendingPermissionRequest == null) {
            return;
        }
        // An empty array counts as denial; otherwise every entry must be granted, so {0, 0} grants
        // and {0, -1} denies.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Grants every resource the page asked for at once, such as video and audio capture
            // together.
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else {
            pendingPermissionRequest.deny();
        }
        // Cleared so that a later result finds no page request and returns at the check above.
        pendingPermissionRequest = null;
    }
}
