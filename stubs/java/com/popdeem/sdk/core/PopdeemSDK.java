package com.popdeem.sdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Popdeem SDK (social rewards; not available here): keeps the user's token and opens a plain screen
 * that says what it stands in for.
 */
public class PopdeemSDK {
    private static String thirdPartyToken;

    public static void setThirdPartyToken(String token) {
        thirdPartyToken = token;
    }

    public static String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public static void showHomeFlow(Activity activity) {
        activity.startActivity(new Intent(activity, PopdeemHomeActivity.class));
    }
}
