package com.jalvivio.client.android.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvivio.client.android.api.PxAPI;
import com.jalvivio.client.android.app.R;

import java.io.IOException;
import java.io.InputStream;

/** The app's helpers: the loyalty session, settings, toasts and the loading dialog. */
public final class AppUtil {
    private static final String TAG = "AppUtil";
    private static final String LOADER_GIF = "loader.gif";

    /** The loyalty session, made at process start. */
    public static PxAPI sPxAPI;

    private AppUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The stored text, or null when none. */
    public static String getStringToPrefs(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringToPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveBoolToPrefs(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void notConnectedToast(Context context) {
        showToast(context, context.getString(R.string.not_connected), false);
    }

    /** A toast of the text, long when longDuration. */
    public static void showToast(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The number in text, 0 when it is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True when the app carries the animated loader. */
    public static boolean isGifAvaialble(Context context) {
        try (InputStream in = context.getAssets().open(LOADER_GIF)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The loading dialog (not shown yet). */
    public static Dialog showValidSelectionDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Whether an SSO screen may open: the feature is on, it has a client id and an address for the user's state
     * (signed in: loggedUrl, else nonLoggedUrl). When it may not and showMessage, says so.
     */
    public static boolean validateOloUrl(Activity activity, boolean showMessage, boolean featureEnabled, String loggedUrl,
                                         String nonLoggedUrl, String redirectUri, String clientId) {
        boolean signedIn = sPxAPI != null && sPxAPI.isSignedIn();
        boolean valid = featureEnabled && !TextUtils.isEmpty(clientId)
                && !TextUtils.isEmpty(signedIn ? loggedUrl : nonLoggedUrl);
        if (!valid && showMessage) {
            showToast(activity, activity.getString(R.string.sso_not_configured), false);
        }
        return valid;
    }

    /** Records a user action (category, action, label) in the app's log. */
    public static void setGoogleAnalyticsEventTracking(Activity activity, int category, String action, String label) {
        Log.i(TAG, "event " + category + " " + activity.getClass().getSimpleName() + ": " + action + " / " + label);
    }
}
