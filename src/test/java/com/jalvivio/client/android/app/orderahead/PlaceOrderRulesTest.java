package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiBase;
import com.jalvivio.client.android.app.orderahead.api.model.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Consumer;

/** The rules checkout rests on (olo): the submit payload of each payment source, and where errors lead. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderRulesTest extends PlaceOrderTestSupport {
    static final String GIFT = "[{\"billingmethod\":\"storedvalue\",\"billingschemeid\":\"9\",\"billingaccountid\":\"77\",\"amount\":\"5.00\"}]";

    /** Places an order for a burger with a 2.00 tip (total 9.02) paid as launcher says; gives the submit request. */
    JsonObject submitted(Consumer<Activity> launcher) throws Exception {
        String id = savedBasket("/olo/", BURGER).get("id").getAsString();
        chooseStoreAsGuest("/olo/");
        stub("PUT", "/olo/baskets/" + id + "/tip", "{\"amount\":2}");
        PlaceOrderActivity checkout = checkout(launcher);
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        started(checkout, OrderPlacedActivity.class);
        return server.ordering.orders.get(server.ordering.orders.size() - 1).getAsJsonObject("submit");
    }

    static JsonObject entry(JsonObject submit, int i) {
        return submit.getAsJsonArray("billingaccounts").get(i).getAsJsonObject();
    }

    @Test
    public void eachPaymentSourceSubmitsItsBillingAccounts() throws Exception {
        JsonObject cash = submitted(p -> PlaceOrderActivity.startFromSinglePaymentOptionScreen(p, store(), "[{\"billingmethod\":\"cash\"}]", ""));
        assertEquals("9.02", entry(cash, 0).get("amount").getAsString());
        assertEquals("2", entry(cash, 0).get("tipportion").getAsString());
        assertEquals("guest", cash.get("usertype").getAsString());
        assertEquals("sam.guest@example.com", cash.get("emailaddress").getAsString());

        JsonObject gift = submitted(p -> PlaceOrderActivity.startFromPaymentOptionScreen(p, store(), "9.02",
                "[{\"billingmethod\":\"storedvalue\",\"billingschemeid\":\"9\",\"billingfields\":[{\"name\":\"number\",\"value\":\"6001\"}]}]", "4005"));
        assertEquals("true", gift.get("saveonfile").getAsString());
        assertEquals("0", gift.get("billingaccountid").getAsString());
        assertEquals("9", entry(gift, 0).get("billingschemeid").getAsString());
        assertEquals("6001", entry(gift, 0).getAsJsonArray("billingfields").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("9.02", entry(gift, 0).get("amount").getAsString());

        Accounts account = new Gson().fromJson("{\"accountId\":55,\"cardSuffix\":\"1111\"}", Accounts.class);
        JsonObject saved = submitted(p -> PlaceOrderActivity.startFromCreditCardScreen(p, store(), null, false, "", "1111", null, null,
                account, "[{\"billingmethod\":\"creditcardonfile\",\"billingaccountid\":\"55\"}]"));
        assertEquals("55", entry(saved, 0).get("billingaccountid").getAsString());
        assertEquals("9.02", entry(saved, 0).get("amount").getAsString());

        JsonObject split = submitted(p -> PlaceOrderActivity.startFromMultiplePaymentOptionScreen(p, store(), GIFT,
                "[{\"billingmethod\":\"cash\",\"amount\":\"4.02\"}]", "4005"));
        assertEquals("storedvalue", entry(split, 0).get("billingmethod").getAsString());
        assertEquals("cash", entry(split, 1).get("billingmethod").getAsString());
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
        JsonObject card = submitted(p -> PlaceOrderActivity.startFromCreditCardScreen(p, store(),
                new CardDetailsActivity.CardInfo("4111111111111111", 2030, 4, "123", "62701", false), true, "", "1111",
                PlaceOrderJobsTest.NEW_CARD, null, null, null));
        assertEquals("", entry(card, 0).get("country").getAsString());

        savedBasket("/olo/", BURGER);
        chooseStoreAsGuest("/olo/");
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
