/*
 * Sets a tip for the current order. Each percent row is priced once from the subtotal passed in.
 * Tapping a row, or applying a positive custom amount, goes through applyTip. applyTip sets the
 * "tip_applied" preference, then either returns the amount directly (Open Dining) or sends it to
 * the saved basket and waits for the answer before finishing.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tip screen, opened by checkout for a result with "subTotal", "savedCardList" and "paymentType". It offers
 * 10, 15 and 20 % of the subtotal and a custom amount. Olo: the tip is set on the basket (checkout refetches it);
 * Open Dining: the amount goes back as "OdTipValue".
 */
public class AddTipActivity extends BaseActivity implements NetworkListener {
    /**
     * One row is made for each percent, in this order.
     */
    private static final int[] PERCENTS = {10, 15, 20};
    private EditText customTipEditText;
    private PreferencesManager myPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tip);
        myPref = new PreferencesManager(this);
        ((TextView) findViewById(R.id.slideMenuTitleTextView)).setText(R.string.add_tip_title_text);
        findViewById(R.id.slideMenuImageView).setOnClickListener(v -> finish());
        findViewById(R.id.slideMenuHomeImageView).setVisibility(View.GONE);
        // A missing or malformed subtotal becomes 0, so every row then offers $0.00.
        double subTotal = parse(getIntent().getStringExtra("subTotal"));
        ArrayList<String> cards = (ArrayList<String>) getIntent().getSerializableExtra("savedCardList");
        // The label joins the payment type with the first saved card, separated by a space; either
        // part is left out when it is absent.
        String paymentType = getIntent().getStringExtra("paymentType");
        ((TextView) findViewById(R.id.tipPaymentTextView)).setText(getString(R.string.add_tip_paid_with_text,
                (TextUtils.isEmpty(paymentType) ? "" : paymentType) + (cards == null || cards.isEmpty() ? "" : " " + cards.get(0))));
        LinearLayout choices = findViewById(R.id.tipChoicesLayout);
        for (int percent : PERCENTS) {
            // Rounded to two decimals with Locale.US, so the decimal mark is always a dot. For
            // example, a subtotal of 12.50 gives "1.25", "1.88" (from 1.875) and "2.50".
            final String amount = String.format(Locale.US, "%.2f", subTotal * percent / 100);
            TextView choice = new TextView(this);
            choice.setText(percent + "% " + Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(amount)));
            choice.setPadding(24, 24, 24, 24);
            choice.setOnClickListener(v -> applyTip(amount));
            choices.addView(choice);
        }
        customTipEditText = findViewById(R.id.customTipEditText);
        findViewById(R.id.applyTipTextView).setOnClickListener(v -> {
            // A custom amount that is not a number, or that is 0 or below, parses to 0 or less and
            // shows a field error instead.
            if (parse(customTipEditText.getText().toString()) > 0) {
                applyTip(String.format(Locale.US, "%.2f", parse(customTipEditText.getText().toString())));
            } else {
                customTipEditText.setError(getString(R.string.add_tip_amount_required_text));
            }
        });
    }

    /**
     * Null text throws NullPointerException and bad text throws NumberFormatException; both are
     * caught as RuntimeException and give 0.
     */
    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void applyTip(String amount) {
        // The flag is set before either path, so it is already set if the request below fails.
        myPref.setBooleanValue("tip_applied", true);
        if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
            setResult(RESULT_OK, new Intent().putExtra("OdTipValue", amount));
            finish();
        } else if (Utils.isNetworkAvailable(this)) {
            JSONObject body = new JSONObject();
            try {
                body.put("amount", amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Olo path: the tip goes to the saved "BasketID", and onResponse finishes once the
            // service answers.
            new ApiService(this, this, getClass().getSimpleName()).makeAddTipRequest(myPref.getStringValue("BasketID"), body);
        } else {
            Toast.makeText(this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onResponse(T response, String tagName) {
        // Every answer counts as success; no data is returned.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(Object error, String tagName) {
        Utils.showServiceErrorMessage(this, error);
    }
}
