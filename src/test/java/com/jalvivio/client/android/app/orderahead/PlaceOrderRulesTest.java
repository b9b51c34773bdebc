package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules checkout rests on (olo): the submit payload of each payment source, a split's rows, and where errors lead. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderRulesTest extends PlaceOrderTestSupport {
    static final String GIFT = "[{\"billingmethod\":\"storedvalue\",\"billingschemeid\":\"102\",\"billingaccountid\":\"8002\",\"amount\":\"5.00\"}]";

    /** A burger with bacon and a 2.00 tip (total 10.10) in the saved basket at the stub. */
    void basketWithTip() throws Exception {
        String id = savedBasket("/olo/", BURGER_WITH_BACON).get("id").getAsString();
        stub("PUT", "/olo/baskets/" + id + "/tip", "{\"amount\":2}");
    }

    /** Places the order at checkout; gives the submit request that the stub took. */
    JsonObject submitted(PlaceOrderActivity checkout) {
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        started(checkout, OrderPlacedActivity.class);
        return server.ordering.orders.get(server.ordering.orders.size() - 1).getAsJsonObject("submit");
    }

    static JsonObject entry(JsonObject submit, int i) {
        return submit.getAsJsonArray("billingaccounts").get(i).getAsJsonObject();
    }

    static String payments(JsonObject submit) {
        StringBuilder out = new StringBuilder();
        for (com.google.gson.JsonElement each : submit.getAsJsonArray("billingaccounts")) {
            out.append(each.getAsJsonObject().get("billingmethod").getAsString()).append(' ')
                    .append(each.getAsJsonObject().get("amount").getAsString()).append(' ');
        }
        return out.toString().trim();
    }

    /** A guest's cash and entered gift card (after the contact), a user's saved card and gift card + cash split. */
    @Test
    public void eachPaymentSourceSubmitsItsBillingAccounts() throws Exception {
        basketWithTip();
        JsonObject cash = submitted(payBy("Cash"));
        assertEquals("cash 10.10", payments(cash));
        assertEquals("2", entry(cash, 0).get("tipportion").getAsString());
        assertEquals("guest sam.guest@example.com", cash.get("usertype").getAsString() + " " + cash.get("emailaddress").getAsString());

        basketWithTip();
        GiftCardActivity entered = giftCard(options(store()), "7770005556667778", "2468");
        waitFor(() -> started(entered) != null);
        JsonObject gift = submitted(checkout(contact(entered)));
        assertEquals("storedvalue 10.10", payments(gift));
        assertEquals("true 0 102", gift.get("saveonfile").getAsString() + " " + gift.get("billingaccountid").getAsString() + " "
                + entry(gift, 0).get("billingschemeid").getAsString());
        assertEquals("7770005556667778", entry(gift, 0).getAsJsonArray("billingfields").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("sam.guest@example.com", gift.get("emailaddress").getAsString());

        basketWithTip();
        signIn();
        CardDetailsActivity card = cardDetails(options(store()), "Credit Card");
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        JsonObject saved = submitted(checkoutStartedBy(card));
        assertEquals("creditcardonfile 10.10", payments(saved));
        assertEquals("user 7001", saved.get("usertype").getAsString() + " " + entry(saved, 0).get("billingaccountid").getAsString());

        basketWithTip();
        JsonObject split = submitted(payBy("Gift Card ****7776 + Cash"));
        assertEquals("storedvalue 5.00 cash 5.10", payments(split));
    }

    /** A stored gift card split with a saved or a new card: both rows with their parts; a new card asked to be saved is. */
    @Test
    public void aGiftCardSplitWithACardKeepsBothRowsAndANewCardIsSavedWhenAsked() throws Exception {
        savedBasket("/olo/", BURGER_WITH_BACON);
        signIn();
        CardDetailsActivity card = cardDetails(options(store()), "Gift Card ****7776 + Credit Card");
        tapOnPage(card, "Ending with ****1111", R.id.payButton);
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "Credit Card 1111", "$3.10"), paymentRows(checkoutStartedBy(card)));

        card.findViewById(R.id.addNewCardTextView).performClick();
        newCard(card, "4012888888881881", "123", "62701", 5, PlaceOrderJobsTest.NEXT_YEAR);
        card.findViewById(R.id.saveActionSwitchCompat).performClick();
        continueWith(card);
        PlaceOrderActivity checkout = checkoutStartedBy(card);
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "creditcard 4012888888881881", "$3.10"), paymentRows(checkout));
        assertEquals("storedvalue 5.00 creditcard 3.10", payments(submitted(checkout)));
        savedBasket("/olo/", BURGER);
        assertTrue(texts(cardDetails(options(store()), "Credit Card")).contains("Ending with ****1881"));
    }

    @Test
    public void aSavedCardOrAGiftCardAloneShowsItsSuffixAndTakesTheWholeTotal() throws Exception {
        savedBasket("/olo/", BURGER);
        chooseStoreAsGuest("/olo/");
        Accounts account = new Gson().fromJson("{\"accountId\":55,\"cardSuffix\":\"1111\"}", Accounts.class);
        PlaceOrderActivity checkout = checkout(p -> PlaceOrderActivity.startFromCreditCardScreen(p, store(), null, false, "", "1111",
                null, null, account, "[{\"billingmethod\":\"creditcardonfile\",\"billingaccountid\":\"55\"}]"));
        assertEquals(Arrays.asList("Credit Card 1111", "$7.02"), paymentRows(checkout));

        PlaceOrderActivity gift = checkout(p -> PlaceOrderActivity.startFromGiftCardScreen(p, store(), null, "6001002003004005", "4005",
                "", GIFT, 7.02, 12.50, false, "1234"));
        assertEquals(Arrays.asList("Gift Card 4005", "$7.02"), paymentRows(gift));
    }

    @Test
    public void aFailingGeocoderStillSubmitsAndARefusedSubmitShowsTheServersMessage() throws Exception {
        ApiBase.GEOCODE_BASE_URL = server.url("/nogeocoder/");
        savedBasket("/olo/", BURGER);
        CardDetailsActivity guest = cardDetails(options(store()), "Credit Card");
        newCard(guest, "4111111111111111", "123", "62701", 4, PlaceOrderJobsTest.NEXT_YEAR);
        continueWith(guest);
        assertEquals("", entry(submitted(checkout(contact(guest))), 0).get("country").getAsString());

        savedBasket("/olo/", BURGER);
        chooseStoreAsGuest("/olo/");
        signIn();
        PlaceOrderActivity checkout = checkout(p -> PlaceOrderActivity.startFromMultiplePaymentOptionScreen(p, store(), GIFT,
                "[{\"billingmethod\":\"cash\",\"amount\":\"1.00\"}]", "4005"));
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        waitFor(() -> toast() != null && toast().startsWith("The payments"));
        assertEquals("The payments (6.00) do not match the total (7.02)", toast());
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void backLeavesEvenWhenRemovingTheTipFails() throws Exception {
        String id = savedBasket("/olo/", BURGER).get("id").getAsString();
        chooseStoreAsGuest("/olo/");
        stub("PUT", "/olo/baskets/" + id + "/tip", "{\"amount\":2}");
        PlaceOrderActivity checkout = checkout(p -> PlaceOrderActivity.startFromSinglePaymentOptionScreen(p, store(),
                "[{\"billingmethod\":\"cash\"}]", ""));
        server.ordering.baskets.remove(id);
        checkout.onBackPressed();
        waitFor(checkout::isFinishing);
        assertTrue(checkout.isFinishing());
    }
}
