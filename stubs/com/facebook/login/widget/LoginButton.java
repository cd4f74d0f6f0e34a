/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.login.widget;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

public class LoginButton extends Button {
    public final Activity activity;

    public LoginButton(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Shows the new-user text beside the button. */
    public void displayToolTip(String nuxContent) {
        Toast.makeText(activity, nuxContent, Toast.LENGTH_LONG).show();
    }
}
