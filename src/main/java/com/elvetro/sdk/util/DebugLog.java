package com.elvetro.sdk.util;

import android.util.Log;

/** The SDK's debug log (lines starting "\n__VISUAL:" carry a VisualLog entry). */
public class DebugLog {
    public static final String TAG = "ElvetroSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
