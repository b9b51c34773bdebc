package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.GiftCardActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The payment jobs C1-C6 in the olo configuration, from the basket's checkout against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PaymentJobsTest extends PaymentTestSupport {

    /** C1: the grid shows the schemes the stub offers for the basket, and each tile opens its screen. */
    @Test
    public void optionsForTheBasketOpenTheirScreens() throws Exception {
        PaymentOptionActivity options = checkout("/olo/");
        assertTrue(texts(options).containsAll(List.of("$8.10", "Credit Card", "Gift Card", "Cash")));
        tapTile(options, "Credit Card");
        assertEquals(101L, next(options, CardDetailsActivity.class).getIntent().getLongExtra("Billing Scheme Id", 0));
        tapTile(options, "Gift Card");
        next(options, GiftCardActivity.class);
        tapTile(options, "Cash");
        assertEquals(PlaceOrderActivity.class.getName(), started(options).getComponent().getClassName());
    }
}
