package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PhoneNumberActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.model.ODCards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The payment jobs in the opendining configuration: an order from the launcher, the basket's checkout, against the stubs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PaymentJobsOpenDiningTest extends PlaceOrderTestSupport {
    private static final int NEXT_YEAR = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;

    /** A new card is tokenized by the vault and, with save on, added to the account; checkout gets it. */
    @Test
    public void newCardIsTokenizedSavedAndPaid() throws Exception {
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        waitFor(() -> texts(card).contains("Ending with ****4444"));
        card.findViewById(R.id.addNewCardTextView).performClick();
        newCard(card, "4012888888881881", "123", "62701", 5, NEXT_YEAR);
        card.findViewById(R.id.saveActionSwitchCompat).performClick();
        continueWith(card);
        waitFor(() -> started(card) != null);
        assertEquals(List.of("1111", "4444", "1881"), cardsAtStub());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        PhoneNumberActivity phone = next(card, PhoneNumberActivity.class);
        type(phone, R.id.phoneNumberEditText, "2175550123");
        phone.findViewById(R.id.phoneContinueButton).performClick();
        Intent checkout = started(phone);
        assertEquals(PlaceOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1881", ((ODCards) checkout.getSerializableExtra("CardInfo")).getDigits());
        assertEquals(8.10, checkout.getDoubleExtra("payableTotal", 0), 0.001);
    }

    /** The account's cards from the stub; Pay goes on with the card; Delete asks, then it is gone. */
    @Test
    public void savedCardsPayAndDelete() throws Exception {
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        waitFor(() -> texts(card).containsAll(List.of("Ending with ****1111", "Ending with ****4444")));
        tapOnPage(card, "Ending with ****4444", R.id.payButton);
        Intent phone = started(card);
        assertEquals("odtok-seed-2", ((ODCards) phone.getSerializableExtra("CardInfo")).getToken());

        tapOnPage(card, "Ending with ****1111", R.id.cardDeleteImageButton);
        tapInDialog(R.id.alertYesTextView);
        waitFor(() -> !texts(card).contains("Ending with ****1111"));
        assertEquals(List.of("4444"), cardsAtStub());
    }

    /** The grant service down: a card's delete and a new card's save each show its error once the refreshed token fails too. */
    @Test
    public void aGrantRefusedAfterTheTokenRefreshShowsItsError() throws Exception {
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        waitFor(() -> texts(card).contains("Ending with ****4444"));
        server.ordering.grantsDown = true;
        tapOnPage(card, "Ending with ****4444", R.id.cardDeleteImageButton);
        tapInDialog(R.id.alertYesTextView);
        waitFor(() -> "The authorization service is unavailable".equals(toast()));
        org.robolectric.shadows.ShadowToast.reset();
        card.findViewById(R.id.addNewCardTextView).performClick();
        newCard(card, "4012888888881881", "123", "62701", 5, NEXT_YEAR);
        card.findViewById(R.id.saveActionSwitchCompat).performClick();
        continueWith(card);
        waitFor(() -> "The authorization service is unavailable".equals(toast()));
        assertEquals(null, started(card));
    }

    /** A card type the restaurant does not take (Lakeside: visa, master) is refused with its message. */
    @Test
    public void cardTypeTheRestaurantRefusesShowsItsMessage() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Lakeside")), "Credit Card");
        newCard(card, "378282246310005", "1234", "62704", 5, NEXT_YEAR);
        continueWith(card);
        waitFor(() -> "This restaurant does not accept this card type.".equals(toast()));
        assertEquals(null, started(card));
    }

    /**
     * A gift card only in the splits (no Gift Card tile, no stored card covering the total: checkout has no row for a
     * gift card alone); split with a saved or a new card, checkout shows both parts (with cash: PlaceOrderJobsOpenDiningTest).
     */
    @Test
    public void giftCardSplitsReachCheckoutWithBothParts() throws Exception {
        signIn();
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        assertTrue(tile(options, "Gift Card") == null && tile(options, "Gift Card ****3334") == null);
        assertTrue(tile(options, "Gift Card ****7776 + Cash") != null);
        CardDetailsActivity card = cardDetails(options, "Gift Card ****7776 + Credit Card");
        assertTrue(texts(card).contains(" $3.10"));
        waitFor(() -> texts(card).contains("Ending with ****4444"));
        tapOnPage(card, "Ending with ****4444", R.id.payButton);
        assertEquals(List.of("Gift Card 7776", "$5.00", "Credit Card 4444", "$3.10"), rowsAfterPhone(card));
        card.findViewById(R.id.addNewCardTextView).performClick();
        newCard(card, "4012888888881881", "123", "62701", 5, NEXT_YEAR);
        continueWith(card);
        waitFor(() -> started(card) != null);
        assertEquals(List.of("Gift Card 7776", "$5.00", "Credit Card 1881", "$3.10"), rowsAfterPhone(card));
    }

    /** The payment rows of the checkout that the card screen's phone screen opens (its number as the sign-in left it). */
    private List<String> rowsAfterPhone(CardDetailsActivity card) {
        PhoneNumberActivity phone = next(card, PhoneNumberActivity.class);
        phone.findViewById(R.id.phoneContinueButton).performClick();
        return paymentRows(checkoutStartedBy(phone));
    }

    /** The tokenize status check: a number the vault refuses (not 201) shows the invalid-card message. */
    @Test
    public void cardTheVaultRefusesShowsTheInvalidCardMessage() throws Exception {
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        newCard(card, "4111111111111112", "123", "62701", 5, NEXT_YEAR);
        continueWith(card);
        waitFor(() -> "The card details are not valid.".equals(toast()));
        assertEquals(null, started(card));
    }

    /** The digits of the signed-in user's Open Dining cards at the stub. */
    private List<String> cardsAtStub() throws Exception {
        String grant = stub("POST", "/od/auth/grant", new org.json.JSONObject().put("accessToken",
                com.jalvivio.client.android.app.util.AppUtil.sPxAPI.getTokenInfo().getAccessToken())
                .put("email", "pat.lee@example.com").toString()).get("authorizationGrant").getAsString();
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                server.url("/od/account/info?email=pat.lee@example.com")).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + grant);
        List<String> digits = new ArrayList<>();
        for (com.google.gson.JsonElement each : com.google.gson.JsonParser.parseString(new String(
                connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("cards")) {
            digits.add(each.getAsJsonObject().get("digits").getAsString());
        }
        return digits;
    }
}
