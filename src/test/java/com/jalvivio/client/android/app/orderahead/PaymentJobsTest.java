/*
 * Drives the payment screens under Robolectric against the stub server, the way a user would. Each
 * test builds a burger-with-bacon basket, goes through checkout to the option grid, and then taps
 * a tile or fills the card form. It then reads the Intent the next screen was started with, or
 * what the stub now holds. signIn must come before checkout, because the grid and the card screen
 * show the signed-in account's stored cards only when it does. The picked tip, contact email and
 * basket id live in the app's preferences and the stub's state, which later steps read back.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvivio.client.android.app.orderahead.activity.ContactInfoActivity;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import com.jalvivio.client.android.app.util.AppUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The payment jobs in the olo configuration, from the basket's checkout against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", instrumentedPackages = "io.card.payment")
public class PaymentJobsTest extends PaymentTestSupport {
    /**
     * Current year plus one, read once when the class loads, so the expiry picked in the tests
     * lies in the future whenever the suite runs.
     */
    private static final int NEXT_YEAR = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;

    /** The grid shows the schemes the stub offers for the basket, and each tile opens its screen (a guest's cash: the contact). */
    @Test
    public void optionsForTheBasketOpenTheirScreens() throws Exception {
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        // containsAll ignores order and any extra texts, so only the four strings must appear
        // somewhere on the grid.
        assertTrue(texts(options).containsAll(List.of("$8.10", "Credit Card", "Gift Card", "Cash")));
        tapTile(options, "Credit Card");
        // The default of 0 makes a missing extra fail the equality instead of throwing.
        assertEquals(101L, next(options, CardDetailsActivity.class).getIntent().getLongExtra("Billing Scheme Id", 0));
        tapTile(options, "Gift Card");
        next(options, GiftCardActivity.class);
        tapTile(options, "Cash");
        // For a guest, Cash does not open a payment screen but the contact screen. started only
        // peeks at the intent, so no ContactInfoActivity is created here.
        assertEquals(ContactInfoActivity.class.getName(), started(options).getComponent().getClassName());
    }

    /** A guest's new card, the expiry from the picker; Continue asks for the contact, then checkout has the card. */
    @Test
    public void newCardGoesThroughContactToCheckout() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        // contains matches whole texts, so the leading space of the amount label is part of what
        // is checked.
        assertTrue(texts(card).contains(" $8.10"));
        newCard(card, "4111111111111111", "123", "62701", 3, NEXT_YEAR);
        // The field pads the month to two digits, so month 3 shows as "03/" followed by NEXT_YEAR.
        assertEquals("03/" + NEXT_YEAR, ((TextView) card.findViewById(R.id.expiryEditText)).getText().toString());
        continueWith(card);
        Intent checkout = contact(card);
        assertEquals(PlaceOrderActivity.class.getName(), checkout.getComponent().getClassName());
        CardDetailsActivity.CardInfo info = (CardDetailsActivity.CardInfo) checkout.getSerializableExtra("CardInfo");
        // CardInfo keeps the month unpadded (3, not 03), unlike the expiry field.
        assertEquals("4111111111111111 3/" + NEXT_YEAR, info.getCardNumber() + " " + info.getExpiryMonth() + "/" + info.getExpiryYear());
        JSONObject pay = new JSONArray(checkout.getStringExtra("NewCreditCardDetails")).getJSONObject(0);
        // The four fields are joined into one string, so a single failure message shows all of
        // them. The amount is read as the string "8.10", not as a number.
        assertEquals("creditcard 101 62701 8.10", pay.getString("billingmethod") + " " + pay.getInt("billingschemeid") + " "
                + pay.getString("zip") + " " + pay.getString("amount"));
        // The contact step stores the email in preferences, and a new PreferencesManager on the
        // same context reads it back.
        assertEquals("sam.guest@example.com", new PreferencesManager(card).getStringValue("emailaddress"));
    }

    /** A signed-in user's saved cards from the stub; Pay goes on with the account; Delete asks, then it is gone. */
    @Test
    public void savedCardsPayAndDelete() throws Exception {
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        assertTrue(texts(card).containsAll(List.of("Ending with ****1111", "Ending with ****4444")));
        // tapOnPage climbs from the label to its ViewPager page, so this is the Pay button of the
        // ****1111 card and not of another page.
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        Intent checkout = started(card);
        assertEquals(7001L, ((Accounts) checkout.getSerializableExtra("Account")).getAccountId());
        JSONObject pay = new JSONArray(checkout.getStringExtra("OldCreditCardDetails")).getJSONObject(0);
        // The expiry is joined year first, so the string reads 2029-08.
        assertEquals("creditcardonfile 7001 2029-08 8.10", pay.getString("billingmethod") + " " + pay.getLong("billingaccountid")
                + " " + pay.getString("expiryyear") + "-" + pay.getString("expirymonth") + " " + pay.getString("amount"));

        tapOnPage(card, "Ending with ****1111", R.id.cardDeleteImageButton);
        // Delete only asks. The deletion happens on the dialog's Yes.
        tapInDialog(R.id.alertYesTextView);
        // The card leaves the pager only after the stub answers, hence the wait rather than a
        // direct check.
        waitFor(() -> !texts(card).contains("Ending with ****1111"));
        assertTrue(texts(card).contains("Ending with ****4444"));
        // Checks the stub's side too: the list's toString of the remaining ids is "[7002]".
        assertEquals("[7002]", savedAccountIds());
    }

    /** Scan starts card.io with the code's extras; the card it returns fills the form. */
    @Test
    public void scannedCardFillsTheForm() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        card.findViewById(R.id.cardScanLinerLayout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(card).getNextStartedActivityForResult();
        // Checks the started component and the request code the result must come back under.
        assertEquals(CardIOActivity.class.getName() + " 200", scan.intent.getComponent().getClassName() + " " + scan.requestCode);
        // Each default is the opposite of the expected value (for example false for expiry, true
        // for cardholder name), so a missing extra fails instead of passing by its default.
        assertEquals("true true true false false", scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false) + " "
                + scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false) + " "
                + scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false) + " "
                + scan.intent.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true) + " "
                + scan.intent.getBooleanExtra("debug_autoAcceptResult", true));
        // card.io's CreditCard takes number, expiry month, expiry year, cvv, postal code and
        // cardholder name. The name is left null.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard("5555555555554444", 11, NEXT_YEAR, "321", "62704", null));
        // Delivers the scan to the card screen's result handling under card.io's RESULT_CARD_INFO
        // code.
        shadowOf(card).receiveResult(scan.intent, CardIOActivity.RESULT_CARD_INFO, result);
        waitFor(() -> card.findViewById(R.id.continueButton).isShown());
        // Month 11 already has two digits, so this checks the fill and not the padding.
        assertEquals(List.of("5555555555554444", "321", "62704", "11/" + NEXT_YEAR), List.of(text(card, R.id.cardNoEditText),
                text(card, R.id.cvvEditText), text(card, R.id.zipEditText), text(card, R.id.expiryEditText)));
    }

    /**
     * Cash, a stored gift card covering the total, a gift card + cash split and an entered gift card reach checkout
     * with their rows; the split tiles' two-line labels show whole in the tile (real text metrics, a 640dp screen).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void cashAndGiftCardsReachCheckoutWithTheirRows() throws Exception {
        // Signed in, the stub also offers the stored gift cards and the split tiles asserted
        // below.
        signIn();
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        assertTrue(texts(options).containsAll(List.of("Gift Card ****3334", "Gift Card ****7776 + Cash",
                "Gift Card ****7776 + Credit Card")));
        for (String label : List.of("Gift Card ****7776 + Cash", "Gift Card ****7776 + Credit Card")) {
            TextView text = tile(options, label).findViewById(R.id.paymentTextView);
            // The last line ending at the label's length means no text was cut or ellipsized. The
            // height checks mean the layout is neither clipped by the TextView nor pushed past its
            // tile. This needs the NATIVE graphics mode for real text metrics.
            assertTrue(label, text.getLayout().getLineEnd(text.getLineCount() - 1) == label.length()
                    && text.getHeight() >= text.getLayout().getHeight() && text.getBottom() <= ((View) text.getParent()).getHeight());
        }
        tapTile(options, "Cash");
        PlaceOrderActivity cash = next(options, PlaceOrderActivity.class);
        // Unlike a guest's Cash, a signed-in user's Cash goes straight to checkout and is flagged
        // as cash only.
        assertTrue(cash.getIntent().getBooleanExtra("isOnlyCash", false));
        waitFor(() -> paymentRows(cash).equals(List.of("Cash", "$8.10")));

        tapTile(options, "Gift Card ****3334");
        PlaceOrderActivity stored = next(options, PlaceOrderActivity.class);
        assertEquals("8.10", stored.getIntent().getStringExtra("payableTotal"));
        waitFor(() -> paymentRows(stored).equals(List.of("Gift Card 3334", "$8.10")));

        tapTile(options, "Gift Card ****7776 + Cash");
        PlaceOrderActivity split = next(options, PlaceOrderActivity.class);
        // The stored gift card's $5.00 is used in full, and cash takes the rest: 8.10 − 5.00 =
        // 3.10.
        waitFor(() -> paymentRows(split).equals(List.of("Gift Card 7776", "$5.00", "Cash", "$3.10")));

        GiftCardActivity gift = giftCard(options, "7770005556667778", "2468");
        // The entered card's balance is checked with the stub first, so checkout starts only after
        // that answer.
        waitFor(() -> started(gift) != null);
        PlaceOrderActivity entered = next(gift, PlaceOrderActivity.class);
        // The balance is passed as a double and compared within 0.001. A $25.00 balance covers the
        // $8.10 total, so the gift card row carries all of it.
        assertEquals(25.0, entered.getIntent().getDoubleExtra("giftBalance", 0), 0.001);
        waitFor(() -> paymentRows(entered).equals(List.of("Gift Card 7778", "$8.10")));
    }

    /**
     * Reads the shown text of a TextView by id; the cast fails if the id is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ids of the user's saved card accounts at the stub, for the basket. */
    private String savedAccountIds() throws Exception {
        List<Long> ids = new java.util.ArrayList<>();
        // Asks the stub for the basket's billing schemes, using the basket id from preferences and
        // the signed-in token.
        com.google.gson.JsonObject schemes = stub("GET", "/olo/billing/schemes/" + new PreferencesManager(
                RuntimeEnvironment.getApplication()).getStringValue("BasketID") + "?authtoken="
                + AppUtil.sPxAPI.getTokenInfo().getAccessToken(), null);
        // Only the first scheme's accounts are read; an empty billingSchemes array would throw
        // here.
        for (com.google.gson.JsonElement account : schemes.getAsJsonArray("billingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("accounts")) {
            ids.add(account.getAsJsonObject().get("accountId").getAsLong());
        }
        return ids.toString();
    }
}
