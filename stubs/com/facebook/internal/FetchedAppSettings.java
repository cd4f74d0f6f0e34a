/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.internal;

public class FetchedAppSettings {
    public final boolean nuxEnabled;
    public final String nuxContent;

    public FetchedAppSettings(boolean nuxEnabled, String nuxContent) {
        this.nuxEnabled = nuxEnabled;
        this.nuxContent = nuxContent;
    }
}
