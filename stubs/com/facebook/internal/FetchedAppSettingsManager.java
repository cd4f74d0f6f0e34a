/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Facebook's settings server can't be had here: answers from the settings it holds. */
public class FetchedAppSettingsManager {
    public static final Map<String, FetchedAppSettings> SETTINGS = new ConcurrentHashMap<>();

    public static FetchedAppSettings queryAppSettings(String applicationId, boolean forceRequery) {
        return SETTINGS.get(applicationId);
    }
}
