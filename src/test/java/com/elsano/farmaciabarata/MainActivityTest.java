/*
 * Robolectric tests of MainActivity together with its plugins, driven through the activity's
 * public entry points: the WebView and WebChrome clients, the bus, onActivityResult and
 * onRequestPermissionsResult. Before each test, start() gives a fresh default EventBus and a fully
 * set-up activity. idle() runs the queued work on every looper. Outcomes are read from what the
 * page saw: the shadow WebView's last loaded URL and last evaluated JavaScript, plus Robolectric's
 * records of started activities, permission requests, dialogs and logs.
 */
package com.elsano.farmaciabarata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;

import com.elsano.farmaciabarata.events.EvaluateJavascriptEvent;
import com.elsano.farmaciabarata.plugins.facebookSignInPlugin.FacebookSignInPlugin;
import com.elsano.farmaciabarata.plugins.firebaseAnalytics.AnalyticsWebInterface;
import com.elsano.farmaciabarata.plugins.googleSignInPlugin.GoogleSignInPlugin;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView page;

    @Before
    public void start() throws Exception {
        // Plugins of earlier tests stay registered on the static default bus: start from a new one.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        // defaultInstance is a private static field, so reflection has to open it first.
        defaultBus.setAccessible(true);
        // With the field null, the next EventBus.getDefault() creates a new bus.
        defaultBus.set(null, null);
        // setup() runs onCreate and the later lifecycle steps, so the plugins are initialised and
        // the start URL is loaded before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = shadowOf(activity.webView);
    }

    /**
     * Background loopers go first because their results are posted to the main looper; when a
     * result hops threads more than once, a test calls this again.
     */
    private void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every WebResourceRequest method of the proxy returns the parsed Uri, so it serves only
     * callers that read getUrl.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void startShowsTheStartPageWithThePluginsInterfaces() {
        assertEquals("http://127.0.0.1:8080/", page.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // Each sign-in plugin binds itself under its own name, while the analytics name holds a
        // separate AnalyticsWebInterface.
        assertTrue(page.getJavascriptInterface("ReskytHandlerGoogleSignIn") instanceof GoogleSignInPlugin);
        assertTrue(page.getJavascriptInterface("ReskytHandlerFBSignIn") instanceof FacebookSignInPlugin);
        assertTrue(page.getJavascriptInterface("AnalyticsWebInterface") instanceof AnalyticsWebInterface);
    }

    @Test
    public void destroyedActivitysPluginsLeaveTheBus() {
        // The plugin objects are taken before destroy, because afterwards only the bus state can
        // be checked.
        Object google = page.getJavascriptInterface("ReskytHandlerGoogleSignIn");
        Object facebook = page.getJavascriptInterface("ReskytHandlerFBSignIn");
        // destroy runs onDestroy, which calls each plugin's destroy; the asserts show the plugins
        // take themselves off the bus there.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(google));
        assertFalse(EventBus.getDefault().isRegistered(facebook));
    }

    @Test
    public void postedScriptIsEvaluatedInThePage() {
        // Posted from the test thread; idle() then drains whatever the activity queued for the UI
        // thread before the last script is read.
        EventBus.getDefault().post(new EvaluateJavascriptEvent("hello();"));
        idle();
        assertEquals("hello();", page.getLastEvaluatedJavascript());
    }

    @Test
    public void signInLinksGoToTheirPluginAndOthersLoad() {
        String google = "https://accounts.google.com/o/oauth2/auth";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, request(google)));
        // Claiming the URL returns true, and the Google plugin keeps the URL in returnUrl.
        assertEquals(google, ((GoogleSignInPlugin) page.getJavascriptInterface("ReskytHandlerGoogleSignIn")).returnUrl);

        String facebook = "https://www.facebook.com/dialog/oauth?client_id=1";
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, request(facebook)));
        // The Facebook plugin answers its URL by starting the login activity for a result.
        assertEquals("com.facebook.LOGIN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(facebook, ((FacebookSignInPlugin) page.getJavascriptInterface("ReskytHandlerFBSignIn")).returnUrl);

        String other = "http://127.0.0.1:8080/cart";
        // Neither plugin claims this URL, so the client loads it in the WebView itself and still
        // returns true.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(activity.webView, request(other)));
        assertEquals(other, page.getLastLoadedUrl());
    }

    /**
     * Builds the result Intent that the Google plugin reads: a Status under "status" and a
     * SignInCredential under "sign_in_credential", both as SafeParcelable extras.
     */
    private Intent googleResult(Status status, String idToken) throws Exception {
        Intent data = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(status, data, "status");
        // The credential constructor is not public, so reflection calls it; only the id and the
        // token argument are filled in.
        Constructor<SignInCredential> credential = SignInCredential.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, Uri.class, String.class, String.class, String.class, PublicKeyCredential.class);
        credential.setAccessible(true);
        SafeParcelableSerializer.serializeToIntentExtra(credential.newInstance("user@example.com", null, null, null, null,
                null, idToken, null, null), data, "sign_in_credential");
        return data;
    }

    @Test
    public void googleSignInReportsTokenOrErrorToThePage() throws Exception {
        ((GoogleSignInPlugin) page.getJavascriptInterface("ReskytHandlerGoogleSignIn")).startGoogleSignIn("cart");
        // No Play services app here: beginSignIn fails and the page gets the error (delivering
        // the failure takes two rounds of the loopers).
        idle();
        idle();
        String failed = page.getLastEvaluatedJavascript();
        // The page gets the exception text with its status code, and the context string passed at
        // sign-in start comes last.
        assertTrue(failed, failed.startsWith("rktGoogleSignInError(\"com.google.android.gms.common.api.ApiException: 17"));
        assertTrue(failed, failed.endsWith(", \"cart\");"));

        // A success status with a token gives the success callback with the token and the same
        // context string.
        activity.onActivityResult(55558888, Activity.RESULT_OK, googleResult(Status.RESULT_SUCCESS, "id-token"));
        idle();
        assertEquals("rktGoogleSignInSuccess(\"id-token\", \"cart\");", page.getLastEvaluatedJavascript());

        // A success status without a token is still reported to the page as an error.
        activity.onActivityResult(55558888, Activity.RESULT_OK, googleResult(Status.RESULT_SUCCESS, null));
        idle();
        assertEquals("rktGoogleSignInError(\"No token found\", \"cart\");", page.getLastEvaluatedJavascript());

        // A canceled status becomes an ApiException carrying the canceled code.
        activity.onActivityResult(55558888, Activity.RESULT_CANCELED, googleResult(new Status(CommonStatusCodes.CANCELED), null));
        idle();
        assertTrue(page.getLastEvaluatedJavascript().startsWith("rktGoogleSignInError(\"com.google.android.gms.common.api.ApiException: 16"));
    }

    @Test
    public void facebookLoginReportsTokenOrErrorToThePage() {
        ((FacebookSignInPlugin) page.getJavascriptInterface("ReskytHandlerFBSignIn")).startFBSignIn("cart");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login Intent asks for email and public_profile, in that order.
        assertEquals("[email, public_profile]", String.valueOf(login.intent.getStringArrayListExtra("permissions")));

        // Reusing the request code recorded from the started activity matches whatever code the
        // plugin picked, and the access_token extra becomes the success callback's token.
        activity.onActivityResult(login.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        idle();
        assertEquals("rktFacebookLoginSuccess(\"fb-token\", \"cart\");", page.getLastEvaluatedJavascript());

        // A canceled result with an error extra reaches the page as a FacebookException with that
        // message.
        activity.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        idle();
        assertEquals("rktFacebookLoginError(\"com.facebook.FacebookException: denied\", \"cart\");",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void pageAnalyticsReachFirebase() {
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) page.getJavascriptInterface("AnalyticsWebInterface");
        analytics.logEvent("purchase", "{\"item\":\"soap\",\"count\":3,\"price\":2.5}");
        analytics.setUserProperty("tier", "gold");
        // The assertions read the analytics calls that the test environment writes under the
        // FirebaseAnalytics log tag.
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        // Bundle key order is not fixed, so lookaheads inside the first braces find each key in
        // any order; count=3 followed by a comma or brace proves the count was stored as a long,
        // not as 3.0.
        assertTrue(logged, logged.matches("(?s).*logEvent purchase Bundle\\[\\{(?=[^}]*item=soap)(?=[^}]*count=3[,}])(?=[^}]*price=2\\.5).*"));
        assertTrue(logged, logged.contains("setUserProperty tier=gold"));
    }

    /**
     * Records the activity's answer; grant stores the number of resources, so video plus audio
     * gives "granted 2".
     */
    private static class Request extends PermissionRequest {
        String answer;

        @Override
        public Uri getOrigin() {
            return Uri.parse("http://127.0.0.1:8080/");
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "granted " + resources.length;
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    private Request askFromPage() {
        Request request = new Request();
        // The WebChrome client is the activity's PermissionHolder, which defers handling to the UI
        // thread, so idle() runs it before the request is returned.
        page.getWebChromeClient().onPermissionRequest(request);
        idle();
        return request;
    }

    @Test
    public void pageGetsCameraAndMicrophoneWhenHeld() {
        // With both permissions already held, the page is granted at once and nothing stays
        // pending.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, AUDIO);
        assertEquals("granted 2", askFromPage().answer);
        assertNull(activity.pendingPermissionRequest);
    }

    @Test
    public void pagePermissionFollowsTheUsersAnswer() {
        Request granted = askFromPage();
        // Without the permissions, the activity asks for the camera and the microphone together
        // with request code 1002.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA, AUDIO}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(1002, asked.requestedPermissions, new int[]{0, 0});
        assertEquals("granted 2", granted.answer);

        Request denied = askFromPage();
        // One of the two results is denied, so the page request is denied.
        activity.onRequestPermissionsResult(1002, asked.requestedPermissions, new int[]{0, -1});
        assertEquals("denied", denied.answer);
        assertNull(activity.pendingPermissionRequest);
    }

    @Test
    public void rationaleDialogAsksForTheCamera() {
        // When a rationale is due for the camera, the dialog appears first and no request is made
        // yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        askFromPage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.camera_rationale), shadowOf(dialog).getMessage().toString());
        // Tapping OK requests the camera alone, with the same request code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
    }
}
