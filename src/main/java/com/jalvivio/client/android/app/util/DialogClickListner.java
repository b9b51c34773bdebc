package com.jalvivio.client.android.app.util;

import android.app.Dialog;

/** Answers a CustomDialogModal's button: the button's id, the dialog and its message. */
public interface DialogClickListner {
    void onClick(int clickId, Dialog dialog, String errorText);
}
