/*
 * Immutable record of one onActivityResult call that MainActivity posts on the EventBus, so
 * subscribers can pick results by request code; the Intent can be null when the result carries no
 * data.
 */
package com.elsano.farmaciabarata.events;

import android.content.Intent;

/** An activity result that MainActivity hands on to the plugins. */
public class OnActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent intent;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
