/*
 * Builds and shows a non-cancelable AlertDialog with a message, an optional title and one positive
 * button, and forwards that button's tap to a DialogClickListner as R.id.okButton, with the dialog
 * and the message.
 */
package com.jalvivio.client.android.app.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalvivio.client.android.app.orderahead.R;

/** An alert with one button whose tap reaches the listener as R.id.okButton. */
public class CustomDialogModal {
    public enum DialogType { ALERTTITLE, ALERT }

    private final AlertDialog dialog;

    private CustomDialogModal(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Makes and shows the alert; with ALERTTITLE it has the title. */
    public static CustomDialogModal newInstance(Activity activity, String title, final String message, String buttonText,
                                                DialogType type, final DialogClickListner listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
        if (type == DialogType.ALERTTITLE) {
            builder.setTitle(title);
        }
        // A one-slot array lets the click lambda reach the dialog, which exists only after show()
        // returns; a click can only come after that assignment.
        final AlertDialog[] shown = new AlertDialog[1];
        builder.setPositiveButton(buttonText, (d, which) -> {
            if (listener != null) {
                listener.onClick(R.id.okButton, shown[0], message);
            }
        });
        shown[0] = builder.show();
        return new CustomDialogModal(shown[0]);
    }
}
