/* Stand-in for the Facebook SDK (a sign-in and app-events service): only what this app calls. */
package com.facebook.appevents.aam;

import android.util.Log;
import android.widget.EditText;

public class MetadataViewObserver {
    public void processEditText(EditText view) {
        Log.i("MetadataViewObserver", "observed " + view.getText());
    }
}
