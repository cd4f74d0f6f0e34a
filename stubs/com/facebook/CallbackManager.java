/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/** Turns the login screen's result into a call on the registered callback. */
public class CallbackManager {
    FacebookCallback<LoginResult> callback;

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (error != null) {
            callback.onError(new FacebookException(error));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
