/*
 * Shows the account's dollar and points balance in balanceTextView, parsing the balances from the
 * JSON text passed with the intent.
 */
package com.jalvivio.client.android.app.activity;

import android.os.Bundle;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.TitleScreenActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** The account's balance, from the account sent as "AccountInformationArg" (its JSON text). */
public class Balance extends TitleScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, no balance text is added.
        Serializable accountInformation = getIntent().getSerializableExtra("AccountInformationArg");
        if (accountInformation != null) {
            try {
                // The extra's toString is parsed, so its text form must be the account JSON, as
                // with a String.
                JSONObject account = new JSONObject(accountInformation.toString());
                // For example, dollarBalance 12.5 and pointsBalance 40 fill balance_text's two
                // placeholders with the helper's text for 12.5 and with 40.
                addText(R.id.balanceTextView, getString(R.string.balance_text,
                        Utils.convertToTwoDecimalWithDollarSymbol(account.getDouble("dollarBalance")), account.getInt("pointsBalance")));
            } catch (JSONException e) {
                // A missing or non-numeric balance key ends here: the error is printed and no text
                // is added.
                e.printStackTrace();
            }
        }
    }
}
