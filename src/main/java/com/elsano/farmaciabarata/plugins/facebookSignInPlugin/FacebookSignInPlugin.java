/*
 * Connects a WebView page to the Facebook SDK login. Sign-in starts in one of two ways: the page
 * navigates to a URL containing either Facebook login path, or page script calls startFBSignIn.
 * Both paths store returnUrl and request the email and public_profile permissions. Activity
 * results reach the SDK through the EventBus. The SDK callback then posts a JavaScript call
 * carrying the access token or the error text, plus the stored returnUrl. init must run first,
 * since it registers the subscriber, the login callback and the script bridge.
 */
package com.elsano.farmaciabarata.plugins.facebookSignInPlugin;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.elsano.farmaciabarata.MainActivity;
import com.elsano.farmaciabarata.R;
import com.elsano.farmaciabarata.events.EvaluateJavascriptEvent;
import com.elsano.farmaciabarata.events.OnActivityResultEvent;
import com.elsano.farmaciabarata.plugins.PluginInterface;
import com.elsano.farmaciabarata.plugins.WebViewUrlOverridePlugin;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class FacebookSignInPlugin implements PluginInterface, WebViewUrlOverridePlugin {
    public MainActivity activity;
    public CallbackManager callbackManager;
    /**
     * Shared between a sign-in start and its callback; each start overwrites it, so only the most
     * recent value is echoed to the page.
     */
    public String returnUrl;

    @Override
    public void init(Context main) {
        EventBus.getDefault().register(this);
        activity = (MainActivity) main;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Values are passed as quoted JS string literals
                EventBus.getDefault()
                        .post(new EvaluateJavascriptEvent("rktFacebookLoginSuccess(" + JSONObject.quote(loginResult.getAccessToken().getToken()) + ", " + JSONObject.quote(String.valueOf(returnUrl)) + ");"));
            }

            // A cancelled login posts nothing, so the page gets no callback in that case.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                sendLoginError(FacebookSignInPlugin.this, exception.toString());
            }
        });

        final WebView webview = activity.findViewById(R.id.webview);

        // Page script can call only the @JavascriptInterface method startFBSignIn on this object.
        webview.addJavascriptInterface(this, "ReskytHandlerFBSignIn");
    }

    @Override
    public void destroy(Context context) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnActivityResultEvent event) {
        // Every activity result is forwarded without checking the request code, leaving the
        // CallbackManager to match its own codes.
        callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getIntent());
    }

    @Override
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        String[] facebookSignInUrls = new String[]{"facebook.com/dialog/oauth", "facebook.com/login"};
        String url = request.getUrl().toString();

        // This is a substring match, so a URL containing facebook.com/login anywhere, whatever
        // comes before or after it, starts the native login.
        if (Arrays.stream(facebookSignInUrls).anyMatch(url::contains)) {
            returnUrl = url;

            String readPermissions = "email,public_profile";
            String[] perms = readPermissions.split(",");
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(perms));
            return true;
        }
        // URLs that do not match yield null rather than false.
        return null;
    }

    @JavascriptInterface
    public void startFBSignIn(String returnUrl) {
        this.returnUrl = returnUrl;
        String readPermissions = "email,public_profile";
        String[] perms = readPermissions.split(",");
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(perms));
    }

    public static void sendLoginError(FacebookSignInPlugin plugin, String message) {
        // String.valueOf turns a null message or returnUrl into the text "null", so the script
        // always receives two quoted string arguments.
        EventBus.getDefault()
                .post(new EvaluateJavascriptEvent("rktFacebookLoginError(" + JSONObject.quote(String.valueOf(message)) + ", " + JSONObject.quote(String.valueOf(plugin.returnUrl)) + ");"));
    }
}
