/*
 * Runs Google Identity sign-in for a WebView page. Sign-in starts when the page navigates to any
 * URL containing accounts.google.com, or when page script calls startGoogleSignIn. Either way, the
 * code stores returnUrl, begins sign-in with the request built in init, and on success launches
 * the returned pending intent through the activity with request code 55558888. The result comes
 * back as an OnActivityResultEvent, where onEvent extracts the ID token and posts a JavaScript
 * success or error call carrying the stored returnUrl. init must run first, because it creates the
 * client and request and registers the subscriber and the script bridge.
 */
package com.elsano.farmaciabarata.plugins.googleSignInPlugin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.elsano.farmaciabarata.MainActivity;
import com.elsano.farmaciabarata.R;
import com.elsano.farmaciabarata.events.EvaluateJavascriptEvent;
import com.elsano.farmaciabarata.events.OnActivityResultEvent;
import com.elsano.farmaciabarata.plugins.PluginInterface;
import com.elsano.farmaciabarata.plugins.WebViewUrlOverridePlugin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class GoogleSignInPlugin implements PluginInterface, WebViewUrlOverridePlugin {
    public MainActivity activity;
    public SignInClient signInClient;
    public BeginSignInRequest signInRequest;
    public String returnUrl;

    @Override
    public void init(Context main) {
        EventBus.getDefault().register(this);
        activity = (MainActivity) main;
        signInClient = Identity.getSignInClient(activity);
        // Offers both saved passwords and Google ID tokens. It lists every account on the device,
        // not only those already authorised, and lets a single eligible credential be chosen
        // without a prompt.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();

        final WebView webview = activity.findViewById(R.id.webview);

        webview.addJavascriptInterface(this, "ReskytHandlerGoogleSignIn");
    }

    @Override
    public void destroy(Context context) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OnActivityResultEvent event) {
        // Only results with the same request code used to launch the intent are handled; all other
        // results are ignored here.
        if (event.getRequestCode() == 55558888)
        {
            try {
                Intent data = event.getIntent();
                SignInCredential googleCredential = signInClient.getSignInCredentialFromIntent(data);
                String idToken = googleCredential.getGoogleIdToken();
                // Because password credentials are also offered, a returned credential can hold a
                // password and no ID token, and that case is reported as an error.
                if (idToken !=  null) {
                    // Hand the ID token to the web page, passed as quoted JS string literals
                    EventBus.getDefault()
                            .post(new EvaluateJavascriptEvent("rktGoogleSignInSuccess(" + JSONObject.quote(idToken) + ", " + JSONObject.quote(String.valueOf(returnUrl)) + ");"));

                } else {
                    sendSignInError("No token found");
                }
            } catch (ApiException e) {
                sendSignInError(e.toString());
            }
        }
    }

    @Override
    public Boolean shouldOverrideUrl(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // This is a substring match anywhere in the URL. true is returned at once, before the
        // asynchronous sign-in finishes, and other URLs yield null.
        if (url.contains("accounts.google.com"))
        {
            returnUrl = url;
            signInClient.beginSignIn(signInRequest)
                    .addOnSuccessListener(activity, result -> {
                        try {
                            activity.eventStartIntentSenderForResult(result.getPendingIntent().getIntentSender(), 55558888, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            sendSignInError(e.toString());
                        }
                    })
                    .addOnFailureListener(activity, e -> sendSignInError(e.toString()));

            return true;
        }
        return null;
    }

    @JavascriptInterface
    public void startGoogleSignIn(String returnUrl) {
        this.returnUrl = returnUrl;
        // Same start sequence as in shouldOverrideUrl, so both entry points end up in the same
        // result handling in onEvent.
        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, result -> {
                    try {
                        activity.eventStartIntentSenderForResult(result.getPendingIntent().getIntentSender(), 55558888, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        sendSignInError(e.toString());
                    }
                })
                .addOnFailureListener(activity, e -> sendSignInError(e.toString()));
    }

    public final void sendSignInError(String message) {
        // String.valueOf turns a null message or returnUrl into the text "null", so the page
        // always receives two quoted string arguments.
        EventBus.getDefault()
                .post(new EvaluateJavascriptEvent("rktGoogleSignInError(" + JSONObject.quote(String.valueOf(message)) + ", " + JSONObject.quote(String.valueOf(returnUrl)) + ");"));
    }
}
