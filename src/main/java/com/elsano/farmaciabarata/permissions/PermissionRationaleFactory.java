/*
 * Shows a dialog with the camera rationale text and, only when the user taps OK, requests the
 * given permission for the stored activity with the stored request code. Dismissing the dialog
 * requests nothing, and the answer reaches the activity's onRequestPermissionsResult.
 */
package com.elsano.farmaciabarata.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import com.elsano.farmaciabarata.R;

/** Tells why the page needs a permission, and asks for it once the user agrees. */
public class PermissionRationaleFactory {
    private final Context context;
    private final Activity activity;
    private final int requestCode;

    public PermissionRationaleFactory(Context context, Activity activity, int requestCode) {
        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void showRationaleDialog(String permission) {
        // The message is the camera rationale whatever permission is passed in.
        new AlertDialog.Builder(context)
                .setMessage(R.string.camera_rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode))
                .show();
    }
}
