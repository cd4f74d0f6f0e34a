/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.login;

import com.facebook.appevents.InternalAppEventsLogger;

public class LoginLogger {
    public final InternalAppEventsLogger logger;

    public LoginLogger(InternalAppEventsLogger logger) {
        this.logger = logger;
    }
}
