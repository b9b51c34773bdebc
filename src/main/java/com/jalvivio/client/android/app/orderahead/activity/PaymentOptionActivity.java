/*
 * Fetches the basket, then its restaurant, then the basket's billing schemes, with each request
 * started from the previous response in onResponse, and builds the tiles from the schemes. The
 * options list is the same list object the grid adapter was given, so showOptions clears and
 * refills it and then notifies the adapter. A gesture detector maps a tap to the tile view under
 * the finger, whose tag holds the PaymentOptionInfo whose Runnable then runs. Every tile's
 * Runnable goes through select, which writes the amounts and the split for the following screens
 * before any of them opens.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.R;
import com.jalvivio.client.android.app.orderahead.adapter.PaymentOptionGridAdapter;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiService;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.listeners.NetworkListener;
import com.jalvivio.client.android.app.orderahead.api.model.CreateBasket;
import com.jalvivio.client.android.app.orderahead.base.BaseActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The checkout's payment options for the saved basket ("BasketID"): one tile per billing scheme the ordering service
 * offers for it (credit card, gift card, cash) and, for each stored gift card of the user, the gift card alone when
 * its balance covers the total, else the gift card split with cash or with a credit card. On Open Dining, whose
 * checkout shows no row for a gift card alone, only the splits offer a gift card. An Olo guest (who has no stored
 * gift cards) gives the order's contact before a cash or gift card checkout. It keeps the basket's restaurant
 * (accepted cards, phone rule) and what the card screens read back. Extras: "Store", "payableTotal".
 */
public class PaymentOptionActivity extends BaseActivity implements NetworkListener {
    /**
     * Billing method written into the gift card's payment entry when it pays from a stored
     * account.
     */
    private static final String STORED_VALUE = "storedvalue";

    /** A tile of the grid: its label, its icon and where a tap on it leads. */
    public static class PaymentOptionInfo {
        private final String optionName;
        private final int imageIcon;
        /**
         * Run by the grid's tap detector when this tile is tapped; it is built in showOptions with
         * the amounts captured at that time.
         */
        final Runnable action;

        PaymentOptionInfo(String optionName, int imageIcon, Runnable action) {
            this.optionName = optionName;
            this.imageIcon = imageIcon;
            this.action = action;
        }

        public String getOptionName() {
            return optionName;
        }

        public int getImageIcon() {
            return imageIcon;
        }
    }

    private ApiService apiService;
    private PreferencesManager preferencesManager;
    private RecyclerView paymentOptionRecyclerView;
    private TextView payableTotalTextView;
    private final List<PaymentOptionInfo> options = new ArrayList<>();
    private Store store;
    private String payableTotal;
    /**
     * False until the first onResume sends the basket request; after that, a reload happens only
     * when the Utils refresh flag is set.
     */
    private boolean isLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppCompatTheme);
        setContentView(R.layout.activity_payment_option);
        // This activity is the listener, so every response comes back to onResponse with its
        // request's tag.
        apiService = new ApiService(this, this, PaymentOptionActivity.class.getSimpleName());
        preferencesManager = new PreferencesManager(this);
        store = (Store) getIntent().getSerializableExtra(CardDetailsActivity.STORE_ARG);
        // Only the first value shown; the basket's own total replaces it when the basket response
        // arrives, before any tile exists.
        payableTotal = getIntent().getStringExtra(CardDetailsActivity.PAYABLE_TOTAL);
        payableTotalTextView = findViewById(R.id.paymentPayableTotalTextView);
        paymentOptionRecyclerView = findViewById(R.id.paymentOptionRecyclerView);
        paymentOptionRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets the live options list, so tiles added later appear once
        // notifyDataSetChanged is called.
        paymentOptionRecyclerView.setAdapter(new PaymentOptionGridAdapter(this, getWidth(), getHeight(), options));
        // Only a completed single tap runs an action; scrolls and flings never reach
        // onSingleTapUp.
        final GestureDetector tap = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The coordinates are relative to the RecyclerView; a tap in the gap between tiles
                // finds no child and does nothing. The cast below expects each tile view's tag to
                // be its PaymentOptionInfo.
                View child = paymentOptionRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    ((PaymentOptionInfo) child.getTag()).action.run();
                }
                return child != null;
            }
        });
        paymentOptionRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tap.onTouchEvent(e);
                // Returning false intercepts nothing, so the RecyclerView still scrolls; the
                // detector only watches the event stream.
                return false;
            }
        });
        Utils.showOrderProgressBar(this, findViewById(R.id.layoutOrderProgressBar), "Payment");
    }

    /** Loads the basket, its restaurant and its billing schemes when first shown and after checkout changed the basket. */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoaded || Utils.isNeedToRefreshPaymentOptionScreen()) {
            // The flag is cleared and isLoaded set when the request is sent, not when it succeeds,
            // so after a failed load the next reload waits for the flag to be set again.
            Utils.saveIsNeedToRefreshPaymentOptionScreen(false);
            isLoaded = true;
            apiService.getBasket(preferencesManager.getStringValue("BasketID"));
        }
    }

    @Override
    public <T> void onResponse(T response, String tag) {
        try {
            switch (tag) {
                case "get_basket_tag":
                    // The basket's total becomes payableTotal, which showOptions and the later
                    // card screens parse as a number.
                    CreateBasket basket = CreateBasketJSON.fromJSON(new JSONObject(response.toString()));
                    payableTotal = basket.getTotal();
                    payableTotalTextView.setText(Utils.convertToTwoDecimalWithDollarSymbol(Double.parseDouble(payableTotal)));
                    apiService.getRestaurantsById(basket.getVendorId());
                    break;
                case "get_restaurants_by_id_tag":
                    // The restaurant is kept before the schemes are requested, so it is in place
                    // before any tile can be tapped.
                    setRestaurantObject(new JSONObject(response.toString()));
                    apiService.makeBillingSchemesRequest(preferencesManager.getStringValue("BasketID"));
                    break;
                case "billings_schemes_tag":
                    showOptions(new JSONObject(response.toString()).getJSONArray("billingSchemes"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Utils.showServiceErrorMessage(this, e);
        }
    }

    @Override
    public void onError(Object error, String tag) {
        // A failed request ends the chain as well; the grid keeps its previous tiles, or stays
        // empty on the first load.
        Utils.showServiceErrorMessage(this, error);
    }

    /** One tile per scheme, then the stored gift cards' tiles (alone, or split with cash or a credit card). */
    private void showOptions(JSONArray schemes) throws JSONException {
        // Parsed once here; every tile's Runnable captures this value.
        final double total = Double.parseDouble(payableTotal);
        final boolean isOpenDining = getResources().getBoolean(R.bool.is_open_dining_enabled);
        // -1 marks a scheme the service did not offer; the split tiles below are added only when
        // the id is >= 0. If a type appears twice, the last one's id is kept.
        long creditCardId = -1, cashId = -1;
        JSONObject giftCards = null;
        // Cleared so a reload after checkout does not add the tiles twice.
        options.clear();
        for (int i = 0; i < schemes.length(); i++) {
            final JSONObject scheme = schemes.getJSONObject(i);
            final long id = scheme.getLong("id");
            switch (scheme.getString("type")) {
                case "creditcard":
                    creditCardId = id;
                    options.add(new PaymentOptionInfo(getString(R.string.credit_card_option), R.drawable.payment_credit_card_icon,
                            () -> showCardDetails(id, total, null, "")));
                    break;
                case "giftcard":
                    giftCards = scheme;
                    // On Open Dining the scheme is still kept for its stored accounts, but it gets
                    // no tile of its own.
                    if (isOpenDining) {
                        break;
                    }
                    // Opens the gift card screen; select records the whole total as still payable
                    // and no gift balance (stored as an empty string).
                    options.add(new PaymentOptionInfo(getString(R.string.gift_card_option), R.drawable.payment_gift_card_icon,
                            () -> select(new Intent(this, GiftCardActivity.class).putExtra(CardDetailsActivity.STORE_ARG, store)
                                    .putExtra(CardDetailsActivity.BILLING_SCHEME_ID_ARG, id), "gift", total, 0, "")));
                    break;
                case "cash":
                    cashId = id;
                    options.add(new PaymentOptionInfo(getString(R.string.cash_option), R.drawable.payment_cash_icon,
                            () -> {
                                // select opens nothing here (next is null); the checkout is
                                // started on the next line with the whole total in cash and no
                                // account id.
                                select(null, "cash", total, 0, "");
                                PlaceOrderActivity.startFromSinglePaymentOptionScreen(ContactInfoActivity.beforeCheckout(this),
                                        store, payment("cash", id, 0, total).toString(), "");
                            }));
                    break;
                default:
                    break;
            }
        }
        // optJSONArray returns null when "accounts" is missing, and the loop then runs zero times.
        JSONArray stored = giftCards == null ? null : giftCards.optJSONArray("accounts");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject account = stored.getJSONObject(i);
            final String suffix = account.getString("cardSuffix");
            final double balance = account.getDouble("balance");
            final String label = getString(R.string.gift_card_ending_option, suffix);
            // The gift card's amount is capped at the total: a balance of 30 on a total of 18.40
            // pays 18.40, and a balance of 10 pays 10.
            final JSONArray gift = payment(STORED_VALUE, giftCards.getLong("id"), account.getLong("accountId"), Math.min(balance, total));
            // For example, 18.40 - 10 = 8.40 is left for cash or card, while 18.40 - 30 = -11.60
            // (<= 0) means the card covers everything.
            final double rest = total - balance;
            // On Open Dining a card that covers the whole total gets no tile, because that
            // checkout has no row for a gift card alone.
            if (rest <= 0 && isOpenDining) {
                continue;
            }
            if (rest <= 0) {
                options.add(new PaymentOptionInfo(label, R.drawable.payment_gift_card_icon, () -> {
                    // The gift card pays it all: the whole total is recorded both as payable and
                    // as the gift balance.
                    select(null, "gift", total, total, "");
                    PlaceOrderActivity.startFromPaymentOptionScreen(this, store, payableTotal, gift.toString(), suffix);
                }));
                continue;
            }
            // Final copies for the lambdas, since creditCardId and cashId are reassigned in the
            // loop above and so cannot be captured.
            final long cash = cashId, creditCard = creditCardId;
            if (cash >= 0) {
                options.add(new PaymentOptionInfo(label + getString(R.string.and_cash_option), R.drawable.payment_cash_icon, () -> {
                    // Here balance < total, so the recorded gift balance equals the gift card's
                    // entry amount, and rest is what cash pays.
                    select(null, "cash", rest, balance, gift.toString());
                    PlaceOrderActivity.startFromMultiplePaymentOptionScreen(this, store, gift.toString(),
                            payment("cash", cash, 0, rest).toString(), suffix);
                }));
            }
            if (creditCard >= 0) {
                options.add(new PaymentOptionInfo(label + getString(R.string.and_credit_card_option), R.drawable.payment_credit_card_icon,
                        () -> showCardDetails(creditCard, rest, gift.toString(), suffix)));
            }
        }
        // One notify after every tile is in place.
        paymentOptionRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** The card screen for the amount by card; a split carries the gift card's part as multiplePaymentDetails. */
    private void showCardDetails(long schemeId, double byCard, String multiplePaymentDetails, String giftCardSuffix) {
        Intent intent = new Intent(this, CardDetailsActivity.class).putExtra(CardDetailsActivity.STORE_ARG, store)
                .putExtra(CardDetailsActivity.PAYABLE_TOTAL, payableTotal)
                .putExtra(CardDetailsActivity.BILLING_SCHEME_ID_ARG, schemeId)
                .putExtra(CardDetailsActivity.GIFT_CARD_SUFFIX_VALUE, giftCardSuffix);
        // Only a split carries these extras. For example, with 8.40 by card, balanceAmount is
        // "8.40" in two-decimal form.
        if (multiplePaymentDetails != null) {
            intent.putExtra("multiplePaymentDetails", multiplePaymentDetails).putExtra("balanceAmount", Utils.convertToTwoDecimal(byCard));
        }
        // The gift share is the total minus the card's part: 0 for a card alone (stored as empty),
        // 10 for the 18.40 total with 8.40 by card.
        select(intent, "cc", byCard, Double.parseDouble(payableTotal) - byCard, multiplePaymentDetails);
    }

    /**
     * Keeps what the next screens read back (amounts, gift balance, split, the choice made; on Open Dining the payment
     * type its submit sends: "cc", "cash" or "gift"), then opens next.
     */
    private void select(Intent next, String odPaymentType, double balancePayable, double giftBalance, String multiplePaymentDetails) {
        Utils.savePayableValue(payableTotal);
        Utils.saveBalancePayable(Utils.convertToTwoDecimal(balancePayable));
        // A zero or negative gift share is stored as an empty string, not as "0.00".
        Utils.saveGiftBalance(giftBalance > 0 ? Utils.convertToTwoDecimal(giftBalance) : "");
        // Null or empty splits are both stored as "", which clears any earlier split.
        preferencesManager.setStringValue("multiplePaymentDetails", TextUtils.isEmpty(multiplePaymentDetails) ? "" : multiplePaymentDetails);
        preferencesManager.setBooleanValue("payment_type_selected", true);
        // Written only on Open Dining; elsewhere any earlier value is left as it was.
        if (getResources().getBoolean(R.bool.is_open_dining_enabled)) {
            preferencesManager.setStringValue("od_payment_type", odPaymentType);
        }
        // Null for cash and for a fully covering gift card, whose Runnables start checkout
        // themselves right after this call.
        if (next != null) {
            startActivity(next);
        }
    }

    /** A one-entry payment array: the method, its scheme, the stored account (0: none) and the amount. */
    private static JSONArray payment(String method, long schemeId, long accountId, double amount) {
        try {
            JSONObject entry = new JSONObject().put("billingmethod", method).put("billingschemeid", schemeId)
                    .put("amount", Utils.convertToTwoDecimal(amount));
            // An account id of 0 or less means none, and the key is left out of the entry.
            if (accountId > 0) {
                entry.put("billingaccountid", accountId);
            }
            return new JSONArray().put(entry);
        } catch (JSONException e) {
            // org.json throws only on values it rejects, and wrapping that in an unchecked
            // exception lets the tile lambdas call this without a handler.
            throw new IllegalStateException(e);
        }
    }
}
