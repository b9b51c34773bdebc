package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.AddTipActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.model.ODCards;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;

import stubs.MenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The checkout jobs in the opendining configuration: the card row, the local tip, the grant, sold out, alcohol. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobsOpenDiningTest extends PlaceOrderTestSupport {

    /**
     * A checkout with a saved card of the seed account (signed in, so the calls go through the authorization grant),
     * Credit Card chosen on the payment options first.
     */
    PlaceOrderActivity cardCheckout(String... lines) throws Exception {
        savedBasket("/od/", lines);
        chooseStoreAsGuest("/od/");
        HomeTestSupport.signIn(server);
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OPENDINING);
        PaymentOptionActivity options = Robolectric.buildActivity(PaymentOptionActivity.class).setup().get();
        waitFor(() -> tile(options, "Credit Card") != null);
        cardDetails(options, "Credit Card");
        return checkout(payment -> PlaceOrderActivity.startFromCreditCardScreenOD(payment, store(),
                new ODCards("visa", "1111", 8, 2029, "62701", "odtok-seed-1"), true, "", 11.88, null, 0));
    }

    @Test
    public void p1ShowsTheBasketWithItsTaxesAndTheCardRow() throws Exception {
        PlaceOrderActivity checkout = cardCheckout(BURGER, LEMONADE);
        assertEquals("$11.00", text(checkout, R.id.subTotalValueTextView));
        assertEquals("$11.88", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Pickup", text(checkout, R.id.orderTypeValueTextView));
        assertEquals(Arrays.asList("Sales tax", "$0.88"), texts(checkout.findViewById(R.id.recyclerViewActiveTax)));
        assertEquals(Arrays.asList("Credit Card 1111", "$11.88"), paymentRows(checkout));
    }

    @Test
    public void p2TheTipIsAddedLocallyAndRemovedAgain() throws Exception {
        PlaceOrderActivity checkout = cardCheckout(BURGER, LEMONADE);
        assertTrue(shown(checkout, R.id.tipLayout));
        checkout.findViewById(R.id.addTipTextView).performClick();
        Intent tipIntent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        AddTipActivity tip = next(checkout, AddTipActivity.class);
        textView(tip.getWindow().getDecorView(), "20% $2.20").performClick();
        assertTrue(tip.isFinishing());
        shadowOf(checkout).receiveResult(tipIntent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        checkoutController.pause().resume();
        waitFor(() -> text(checkout, R.id.estimateTotalValueTextView).equals("$14.08"));
        assertEquals("$2.20", text(checkout, R.id.tipValueTextView));
        assertEquals(Arrays.asList("Credit Card 1111", "$14.08"), paymentRows(checkout));

        checkout.findViewById(R.id.addTipTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("$11.88", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Add Tip", text(checkout, R.id.addTipTextView));
        assertEquals(Arrays.asList("Credit Card 1111", "$11.88"), paymentRows(checkout));
    }

    @Test
    public void p3PlaceOrderGoesThroughTheGrantAndTheOrderPlacedScreenOpens() throws Exception {
        PlaceOrderActivity checkout = cardCheckout(BURGER);
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        SubmitOrder order = (SubmitOrder) started(checkout, OrderPlacedActivity.class).getIntent()
                .getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG);
        JsonObject made = server.ordering.orders.get(server.ordering.orders.size() - 1);
        assertEquals(made.get("id").getAsString(), order.getId());
        assertEquals("pat.lee@example.com", made.get("email").getAsString());
        assertEquals("takeout", order.getOrderType());
        assertEquals("cc odtok-seed-1", made.getAsJsonObject("submit").get("paymentType").getAsString() + " "
                + made.getAsJsonObject("submit").get("cardToken").getAsString());
    }

    @Test
    public void p3ASoldOutAnswerShowsTheSoldOutDialogWithTheItems() throws Exception {
        PlaceOrderActivity checkout = cardCheckout(BURGER, LEMONADE);
        MenuService.product(server.seed, "501").addProperty("soldOut", true);
        MenuService.product(server.seed, "503").addProperty("soldOut", true);
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        waitFor(() -> "Sold out".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Cheeseburger is sold out\nLemonade is sold out\n\n" + checkout.getString(R.string.item_sold_out_alert_description_for_checkout),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, server.ordering.orders.stream().filter(o -> o.get("provider").getAsString().equals("od")
                && o.get("email").getAsString().equals("pat.lee@example.com") && !o.get("id").getAsString().equals("8001")).count());
    }

    @Test
    public void p5TheAlcoholNoticeOpensItsDialogAndComesBackWhenItCloses() throws Exception {
        MenuService.product(server.seed, "503").addProperty("alcoholContent", true);
        PlaceOrderActivity checkout = cardCheckout(LEMONADE);
        assertTrue(shown(checkout, R.id.alocoholContentAlertTextView));
        checkout.findViewById(R.id.alocoholContentAlertTextView).performClick();
        assertFalse(shown(checkout, R.id.alocoholContentAlertTextView));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(checkout.getString(R.string.alcohol_content_dialog_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(checkout, R.id.alocoholContentAlertTextView));
    }

    @Test
    public void aSplitKeepsTheGiftCardRowAndTheCashTakesTheRestBeforeAndAfterATip() throws Exception {
        savedBasket("/od/", BURGER, LEMONADE);
        chooseStoreAsGuest("/od/");
        PlaceOrderActivity checkout = checkout(payment -> PlaceOrderActivity.startFromMultiplePaymentOptionScreen(payment, store(),
                "[{\"billingmethod\":\"storedvalue\",\"amount\":\"5.00\"}]", "[{\"billingmethod\":\"cash\"}]", "4005"));
        assertEquals(Arrays.asList("Gift Card 4005", "$5.00", "Cash", "$6.88"), paymentRows(checkout));
        assertTrue(shown(checkout, R.id.tipLayout));
        checkout.findViewById(R.id.addTipTextView).performClick();
        Intent tipIntent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        AddTipActivity tip = next(checkout, AddTipActivity.class);
        textView(tip.getWindow().getDecorView(), "20% $2.20").performClick();
        shadowOf(checkout).receiveResult(tipIntent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        checkoutController.pause().resume();
        waitFor(() -> text(checkout, R.id.estimateTotalValueTextView).equals("$14.08"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Gift Card 4005", "$5.00", "Cash", "$9.08"), paymentRows(checkout));
    }
}
