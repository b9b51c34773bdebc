/*
 * Checks the entered phone number, stores it under two preference keys, then passes the extras it
 * was started with to a checkout launcher. isValidPhone and showPlaceOrderScreen are static and
 * work on the activity they are given (its toasts and its intent), so other screens can run the
 * same check and forwarding. The launcher is chosen from the runtime types of the "CardInfo" and
 * "Account" extras.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.api.model.ODCards;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Asks a signed-in user for the phone number a restaurant requires, keeps it ("MobileNumber", "contactnumber") and
 * goes on to checkout with the card the card screen sent (the extras it was given).
 */
public class PhoneNumberActivity extends BaseActivity {
    private EditText phoneNumberEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_phone_number);
        PreferencesManager preferencesManager = new PreferencesManager(this);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        // Pre-filled with the number already stored, so a returning user can just continue.
        phoneNumberEditText.setText(preferencesManager.getStringValue("MobileNumber"));
        findViewById(R.id.phoneContinueButton).setOnClickListener(v -> {
            // Trimmed so that surrounding spaces do not fail the ten-digit check.
            String phone = phoneNumberEditText.getText().toString().trim();
            if (isValidPhone(this, phone)) {
                // Nothing is stored until the number passes validation.
                preferencesManager.setStringValue("MobileNumber", phone);
                preferencesManager.setStringValue("contactnumber", phone);
                showPlaceOrderScreen(this);
            }
        });
    }

    /** A phone number must be given and have 10 digits; else a toast says which. */
    static boolean isValidPhone(Activity activity, String phone) {
        // Also true for input that was only spaces, since the caller trims it first.
        if (TextUtils.isEmpty(phone)) {
            Utils.showToastMessage(activity, "Phone number is" + CardDetailsActivity.WHITE_SPACE + CardDetailsActivity.REQUIRED_FIELD);
            return false;
        }
        // Exactly ten ASCII digits with no separators: "5551234567" passes, while "555-123-4567"
        // and "+15551234567" show the invalid-number toast.
        if (!phone.matches("\\d{10}")) {
            Utils.showToastMessage(activity, activity.getString(R.string.invalid_phone_number));
            return false;
        }
        return true;
    }

    /**
     * Checkout with the card in activity's extras: an Open Dining card (ODCards, or a saved card's JSON under
     * "Account") through the Open Dining launcher, an Olo card (CardInfo or Accounts) through the other.
     */
    static void showPlaceOrderScreen(Activity activity) {
        Intent intent = activity.getIntent();
        Store store = (Store) intent.getSerializableExtra(CardDetailsActivity.STORE_ARG);
        Serializable card = intent.getSerializableExtra("CardInfo");
        Serializable account = intent.getSerializableExtra("Account");
        boolean isNewCard = intent.getBooleanExtra("IsNewCard", false);
        String multiplePaymentDetails = intent.getStringExtra("multiplePaymentDetails");
        String giftCardSuffixValue = intent.getStringExtra(CardDetailsActivity.GIFT_CARD_SUFFIX_VALUE);
        // A String under "Account" is a saved Open Dining card's JSON. Any other combination takes
        // the Olo launcher, which casts the extras to CardInfo and Accounts.
        if (card instanceof ODCards || account instanceof String) {
            try {
                // A ODCards extra is used first, and the saved card's JSON is parsed only when it
                // is absent.
                ODCards odCard = card instanceof ODCards ? (ODCards) card : odCard(new JSONObject((String) account));
                PlaceOrderActivity.startFromCreditCardScreenOD(activity, store, odCard, isNewCard, giftCardSuffixValue,
                        amount(intent.getStringExtra(CardDetailsActivity.PAYABLE_TOTAL)), multiplePaymentDetails,
                        amount(Utils.getGiftBalance()));
            } catch (JSONException e) {
                // Raised when the saved card's JSON lacks a key or has a non-numeric month or
                // year; no checkout starts.
                Utils.showServiceErrorMessage(activity, e);
            }
        } else {
            PlaceOrderActivity.startFromCreditCardScreen(activity, store, (CardDetailsActivity.CardInfo) card, isNewCard,
                    giftCardSuffixValue, intent.getStringExtra(CardDetailsActivity.CREDIT_CARD_SUFFIX_VALUE),
                    intent.getStringExtra("NewCreditCardDetails"), multiplePaymentDetails, (Accounts) account,
                    intent.getStringExtra("OldCreditCardDetails"));
        }
    }

    private static ODCards odCard(JSONObject card) throws JSONException {
        // All six keys are required, and month and year must be numeric.
        return new ODCards(card.getString("type"), card.getString("digits"), card.getInt("month"), card.getInt("year"),
                card.getString("zip"), card.getString("token"));
    }

    private static double amount(String text) {
        // Null or empty text gives 0; any other text must be numeric, or parseDouble throws.
        return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
    }
}
