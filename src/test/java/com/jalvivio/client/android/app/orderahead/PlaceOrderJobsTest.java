package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The checkout jobs P1-P5 (olo) from the payment screens' launchers, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobsTest extends PlaceOrderTestSupport {

    @Test
    public void p1ShowsTheBasketAndTheCashRow() throws Exception {
        savedBasket("/olo/", BURGER, LEMONADE);
        chooseStoreAsGuest("/olo/");
        PlaceOrderActivity checkout = checkout(payment -> PlaceOrderActivity.startFromSinglePaymentOptionScreen(payment, store(),
                "[{\"billingmethod\":\"cash\",\"amount\":\"11.00\"}]", ""));
        // 6.50 + 2 x 2.25 = 11.00, tax 8 % = 0.88
        assertEquals("$11.00", text(checkout, R.id.subTotalValueTextView));
        assertEquals("$0.88", text(checkout, R.id.taxValueTextView));
        assertEquals("$11.88", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Pickup", text(checkout, R.id.orderTypeValueTextView));
        assertTrue(shown(checkout, R.id.tipLayout));
        assertEquals(Arrays.asList("Cash", "$11.88"), paymentRows(checkout));
        assertTrue(texts(checkout.findViewById(R.id.placeOrderRecyclerView)).contains("1 x Cheeseburger"));
    }
}
