package com.popdeem.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the Popdeem SDK's home flow: says what it stands in for and which user token it holds. */
public class PopdeemHomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Popdeem stand-in (social rewards), user token: " + PopdeemSDK.getThirdPartyToken());
        setContentView(textView);
    }
}
