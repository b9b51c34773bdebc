/*
 * Robolectric tests of what the checkout submits when the order is placed, for each payment
 * source, and of how it handles a failing geocoder, a refused submit and a failing tip removal.
 * Each test reaches checkout through PlaceOrderTestSupport helpers and may add a 2.00 tip with
 * withTip; submitted() then taps Place Order, waits for the order-placed screen and returns the
 * submit body of the last order the ordering stub recorded. payments() and entry() read that
 * body's billingaccounts array, so assertions compare a short method-and-amount string or single
 * fields. signIn() turns the rest of a test from guest to signed-in user, which changes the path
 * payBy takes and the usertype sent.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules checkout rests on (olo): the submit payload of each payment source, a split's rows, and where errors lead. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderRulesTest extends PlaceOrderTestSupport {
    /**
     * A prebuilt stored-value billing entry that asks 6.00 of a gift card, used as the gift part
     * of a split that no tapped screen produces.
     */
    static final String GIFT = "[{\"billingmethod\":\"storedvalue\",\"billingschemeid\":\"102\",\"billingaccountid\":\"8002\",\"amount\":\"6.00\"}]";

    /** The checkout given a 2.00 tip on the tip screen (a burger with bacon's 8.10 becomes 10.10). */
    PlaceOrderActivity withTip(PlaceOrderActivity checkout) {
        // The custom amount 2 is typed because it matches no preset choice; it is added after tax.
        tip(checkout, "2");
        return checkout;
    }

    /** Places the order at checkout; gives the submit request that the stub took. */
    JsonObject submitted(PlaceOrderActivity checkout) {
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        // Waiting for OrderPlacedActivity ensures the stub has recorded the submit before its
        // order list is read.
        started(checkout, OrderPlacedActivity.class);
        // The stub keeps each order whole, and only its submit body holds the billing accounts.
        return server.ordering.orders.get(server.ordering.orders.size() - 1).getAsJsonObject("submit");
    }

    static JsonObject entry(JsonObject submit, int i) {
        // i indexes billingaccounts in the order they were submitted.
        return submit.getAsJsonArray("billingaccounts").get(i).getAsJsonObject();
    }

    static String payments(JsonObject submit) {
        StringBuilder out = new StringBuilder();
        // Each entry adds its method, then its amount, each followed by a space, so a gift and a
        // cash entry give "storedvalue 5.00 cash 5.10".
        for (com.google.gson.JsonElement each : submit.getAsJsonArray("billingaccounts")) {
            out.append(each.getAsJsonObject().get("billingmethod").getAsString()).append(' ')
                    .append(each.getAsJsonObject().get("amount").getAsString()).append(' ');
        }
        // trim drops the final space; an empty array gives an empty string.
        return out.toString().trim();
    }

    /**
     * A guest's cash and entered gift card (after the contact), a user's saved card (each with a tip) and gift card + cash
     * split; a saved card or a gift card alone shows its suffix and takes the whole total.
     */
    @Test
    public void eachPaymentSourceSubmitsItsBillingAccounts() throws Exception {
        JsonObject cash = submitted(withTip(payBy(burgerWithBacon("Main Street"), "Cash")));
        assertEquals("cash 10.10", payments(cash));
        // The tip travels on the billing account as tipportion, here the whole 2 on the only cash
        // entry.
        assertEquals("2", entry(cash, 0).get("tipportion").getAsString());
        assertEquals("guest sam.guest@example.com", cash.get("usertype").getAsString() + " " + cash.get("emailaddress").getAsString());

        // giftCard fills in the card number and PIN, and the wait lets the gift card screen start
        // its next screen before the contact step.
        GiftCardActivity entered = giftCard(checkout(burgerWithBacon("Main Street")), "7770005556667778", "2468");
        waitFor(() -> started(entered) != null);
        PlaceOrderActivity giftCheckout = withTip(checkout(contact(entered)));
        assertEquals(Arrays.asList("Gift Card 7778", "$10.10"), paymentRows(giftCheckout));
        JsonObject gift = submitted(giftCheckout);
        assertEquals("storedvalue 10.10", payments(gift));
        // A guest's entered gift card is sent with saveonfile true, an account id of 0 and the
        // card's scheme id.
        assertEquals("true 0 102", gift.get("saveonfile").getAsString() + " " + gift.get("billingaccountid").getAsString() + " "
                + entry(gift, 0).get("billingschemeid").getAsString());
        // The full card number goes in the first billing field.
        assertEquals("7770005556667778", entry(gift, 0).getAsJsonArray("billingfields").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("sam.guest@example.com", gift.get("emailaddress").getAsString());

        // From here on the user is signed in, so no contact is asked and the checkout starts
        // straight from the card screen.
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card");
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        PlaceOrderActivity onFile = withTip(checkoutStartedBy(card));
        assertEquals(Arrays.asList("Credit Card 1111", "$10.10"), paymentRows(onFile));
        JsonObject saved = submitted(onFile);
        assertEquals("creditcardonfile 10.10", payments(saved));
        // A saved card is sent with the user type and the saved card's own account id.
        assertEquals("user 7001", saved.get("usertype").getAsString() + " " + entry(saved, 0).get("billingaccountid").getAsString());

        // 8.10 + 2.00 tip = 10.10, of which the gift card takes 5.00 and cash the remaining 5.10.
        PlaceOrderActivity split = withTip(payBy(burgerWithBacon("Main Street"), "Gift Card ****7776 + Cash"));
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "Cash", "$5.10"), paymentRows(split));
        assertEquals("storedvalue 5.00 cash 5.10", payments(submitted(split)));
    }

    /** A stored gift card split with a saved or a new card: both rows with their parts; a new card asked to be saved is. */
    @Test
    public void aGiftCardSplitWithACardKeepsBothRowsAndANewCardIsSavedWhenAsked() throws Exception {
        signIn();
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Gift Card ****7776 + Credit Card");
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        // With no tip the total is 8.10, so the card covers 8.10 - 5.00 = 3.10.
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "Credit Card 1111", "$3.10"), paymentRows(checkoutStartedBy(card)));

        // The same card screen is reused, now through its add-new-card path.
        card.findViewById(R.id.addNewCardTextView).performClick();
        newCard(card, "4012888888881881", "123", "62701", 5, PlaceOrderJobsTest.NEXT_YEAR);
        card.findViewById(R.id.saveActionSwitchCompat).performClick();
        continueWith(card);
        PlaceOrderActivity checkout = checkoutStartedBy(card);
        // A new card's row shows the method and the full number instead of a brand and the last
        // four digits.
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "creditcard 4012888888881881", "$3.10"), paymentRows(checkout));
        assertEquals("storedvalue 5.00 creditcard 3.10", payments(submitted(checkout)));
        // A fresh checkout's card list now shows the new card by its last four digits, so it was
        // saved.
        assertTrue(texts(cardDetails(checkout(burgerWithBacon("Main Street")), "Credit Card")).contains("Ending with ****1881"));
    }

    @Test
    public void aFailingGeocoderStillSubmitsAndARefusedSubmitShowsTheServersMessage() throws Exception {
        // The geocode URL moves to another stub path for the rest of this test; pointAtStubs sets
        // it back before the next test.
        ApiBase.GEOCODE_BASE_URL = server.url("/nogeocoder/");
        CardDetailsActivity guest = cardDetails(checkout(burger(false)), "Credit Card");
        newCard(guest, "4111111111111111", "123", "62701", 4, PlaceOrderJobsTest.NEXT_YEAR);
        continueWith(guest);
        // With that lookup failing, the submit still goes through and the card's country is sent
        // empty.
        assertEquals("", entry(submitted(checkout(contact(guest))), 0).get("country").getAsString());

        signIn();
        BasketActivity basket = burger(false);
        // hand-made start: no tapped split asks more of a gift card than its balance
        PlaceOrderActivity checkout = checkout(p -> PlaceOrderActivity.startFromMultiplePaymentOptionScreen(p,
                (Store) basket.getIntent().getSerializableExtra("store"), GIFT,
                "[{\"billingmethod\":\"cash\",\"amount\":\"1.00\"}]", "4005"));
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        // The refusal arrives as a toast carrying the server's message, so the test polls until
        // one with the expected start appears.
        waitFor(() -> toast() != null && toast().startsWith("The gift card"));
        assertEquals("The gift card's balance (5.00) is less than 6.00", toast());
        // After a refused submit the checkout stays open.
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void backLeavesEvenWhenRemovingTheTipFails() throws Exception {
        PlaceOrderActivity checkout = withTip(payBy(burger(false), "Cash"));
        server.ordering.baskets.remove(checkout.getBasketId()); // the stub fails the tip's removal: no tap makes it fail
        // Back tries to remove the tip first and must finish even though that call fails.
        checkout.onBackPressed();
        waitFor(checkout::isFinishing);
        assertTrue(checkout.isFinishing());
    }
}
