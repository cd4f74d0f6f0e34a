/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.login;

import com.facebook.appevents.InternalAppEventsLogger;

public class LoginLogger {
    public final InternalAppEventsLogger b;

    public LoginLogger(InternalAppEventsLogger logger) {
        b = logger;
    }
}
