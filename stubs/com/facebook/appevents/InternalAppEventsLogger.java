/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

public class InternalAppEventsLogger {
    public void logEventImplicitly(String eventName, Bundle parameters) {
        Log.i("InternalAppEventsLogger", eventName + " " + parameters);
    }
}
