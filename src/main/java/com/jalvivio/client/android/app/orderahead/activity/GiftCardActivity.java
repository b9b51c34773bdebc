/*
 * Pays with a gift card in two steps: the continue button checks that number and pin are filled,
 * then asks ApiService for the balance, and the answer comes back in onResponse. There the balance
 * is compared with the payable total from Utils. A card that covers the total becomes a one-entry
 * stored-value billing array, the balance and the remainder are saved through Utils, and checkout
 * is opened from the context ContactInfoActivity.beforeCheckout returns. Any JSON failure, or an
 * error from the service, ends in the service error message.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Pays with a gift card: takes its number and pin, asks the loyalty service for its balance and goes on to checkout
 * with the card paying the payable total; a card whose balance is short of the total is refused with a message.
 * Extras: "Store", "Billing Scheme Id" (long).
 */
public class GiftCardActivity extends BaseActivity implements NetworkListener {

    /** The gift card entered: number, pin and the balance the loyalty service gave. */
    public static class GiftCardInfo implements Serializable {
        /**
         * Holds the trimmed number and pin as entered and the balance as the service returned it.
         */
        private final String cardNumber;
        private final String pin;
        private final double balance;

        public GiftCardInfo(String cardNumber, String pin, double balance) {
            this.cardNumber = cardNumber;
            this.pin = pin;
            this.balance = balance;
        }
    }

    private EditText giftCardNumberEditText;
    private EditText giftCardPinEditText;
    /**
     * One ApiService serves every balance request from this screen, and its answers come back to
     * this activity.
     */
    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_gift_card);
        apiService = new ApiService(this, this, GiftCardActivity.class.getSimpleName());
        giftCardNumberEditText = findViewById(R.id.giftCardNumberEditText);
        giftCardPinEditText = findViewById(R.id.giftCardPinEditText);
        findViewById(R.id.giftCardContinueButton).setOnClickListener(v -> {
            // The number is checked before the pin, so only the first empty field is named in the
            // toast.
            if (TextUtils.isEmpty(getCardNumber())) {
                Utils.showToastMessage(this, "Gift card number is" + CardDetailsActivity.WHITE_SPACE + CardDetailsActivity.REQUIRED_FIELD);
            } else if (TextUtils.isEmpty(getPin())) {
                Utils.showToastMessage(this, "Pin is" + CardDetailsActivity.WHITE_SPACE + CardDetailsActivity.REQUIRED_FIELD);
            } else {
                apiService.makeGiftCardBalanceRequest(getCardNumber(), getPin());
            }
        });
    }

    private String getCardNumber() {
        return giftCardNumberEditText.getText().toString().trim();
    }

    private String getPin() {
        return giftCardPinEditText.getText().toString().trim();
    }

    /** The balance came: a card that covers the total pays it at checkout (a guest gives the contact first). */
    @Override
    public <T> void onResponse(T response, String tag) {
        try {
            // The answer's text is parsed as a JSON object, and a missing "balance" or
            // "cardSuffix" throws into the catch below.
            JSONObject answer = new JSONObject(response.toString());
            double balance = answer.getDouble("balance");
            double total = Double.parseDouble(Utils.getPayableValue());
            // A balance equal to the total passes. Example: balance 20.00 and total 25.00 shows
            // both amounts in the message and stays on this screen.
            if (balance < total) {
                Utils.showToastMessage(this, getString(R.string.gift_card_short_message,
                        Utils.convertToTwoDecimalWithDollarSymbol(balance), Utils.convertToTwoDecimalWithDollarSymbol(total)));
                return;
            }
            String suffix = answer.getString("cardSuffix");
            JSONArray billingFields = new JSONArray()
                    .put(new JSONObject().put("name", "number").put("value", getCardNumber()))
                    .put(new JSONObject().put("name", "pin").put("value", getPin()));
            // The billing scheme id comes from the intent, defaulting to 0 when the extra is
            // absent.
            JSONArray giftCard = new JSONArray().put(new JSONObject().put("billingmethod", "storedvalue")
                    .put("billingschemeid", getIntent().getLongExtra(CardDetailsActivity.BILLING_SCHEME_ID_ARG, 0))
                    .put("amount", Utils.convertToTwoDecimal(Math.min(balance, total))).put("billingfields", billingFields));
            Utils.saveGiftBalance(Utils.convertToTwoDecimal(balance));
            // For the same reason this remainder is 0 on every path that reaches it.
            Utils.saveBalancePayable(Utils.convertToTwoDecimal(Math.max(0, total - balance)));
            // For an Olo guest the wrapper context redirects the checkout start to the contact
            // screen, carrying the checkout intent along.
            PlaceOrderActivity.startFromGiftCardScreen(ContactInfoActivity.beforeCheckout(this),
                    (Store) getIntent().getSerializableExtra(CardDetailsActivity.STORE_ARG),
                    new GiftCardInfo(getCardNumber(), getPin(), balance), getCardNumber(), suffix, "", giftCard.toString(),
                    total, balance, true, getPin());
        } catch (JSONException e) {
            Utils.showServiceErrorMessage(this, e);
        }
    }

    @Override
    public void onError(Object error, String tag) {
        Utils.showServiceErrorMessage(this, error);
    }
}
