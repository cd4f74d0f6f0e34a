/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.internal.instrument.crashshield;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Remembers each object that has thrown, so its code is passed over from then on. */
public class CrashShieldHandler {
    private static final Set<Object> crashing = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean isObjectCrashing(Object o) {
        return crashing.contains(o);
    }

    public static void handleThrowable(Throwable e, Object o) {
        Log.w("CrashShieldHandler", "crashed: " + o, e);
        crashing.add(o);
    }
}
