/*
 * Checks the checkout screen in the opendining configuration against the stub server. Each test
 * reaches PlaceOrderActivity through savedCardCheckout or through the option grid and
 * checkoutStartedBy. It then asserts the shown totals and payment rows, or what the stub recorded
 * in server.ordering.orders. The stub's state is changed in place: product flags in server.seed
 * and the grantsDown switch. Each change must come before the step that reads it. The alcohol flag
 * is set before checkout opens, and sold-out flags before Place Order. After a tip result comes
 * back, checkoutController is paused and resumed so the screen refreshes.
 */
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
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PhoneNumberActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;

import stubs.MenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The checkout jobs in the opendining configuration, from the launcher: the card row, the local tip, the grant, sold out, alcohol. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PlaceOrderJobsOpenDiningTest extends PlaceOrderTestSupport {

    @Test
    public void showsTheBasketWithItsTaxesAndTheCardRow() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        assertEquals("$11.00", text(checkout, R.id.subTotalValueTextView));
        // The subtotal plus tax: 11.00 + 0.88 = 11.88.
        assertEquals("$11.88", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Pickup", text(checkout, R.id.orderTypeValueTextView));
        // the drawer flag's fee rows (none) take the place of the Open Dining tax rows; the tax row shows the tax
        assertEquals("$0.88", text(checkout, R.id.taxValueTextView));
        assertTrue(shown(checkout, R.id.taxValueTextView));
        // The list of Open Dining tax rows stays hidden, while the single tax row shows the tax.
        assertFalse(shown(checkout, R.id.recyclerViewActiveTax));
        // With one saved card, its row carries the whole estimated total.
        assertEquals(Arrays.asList("Credit Card 1111", "$11.88"), paymentRows(checkout));
    }

    @Test
    public void theTipIsAddedLocallyAndRemovedAgain() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        assertTrue(shown(checkout, R.id.tipLayout));
        checkout.findViewById(R.id.addTipTextView).performClick();
        // The request intent is peeked before next takes the activity, so the result can be routed
        // back to it.
        Intent tipIntent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        AddTipActivity tip = next(checkout, AddTipActivity.class);
        textView(tip.getWindow().getDecorView(), "20% $2.20").performClick();
        // Picking a tip finishes the tip screen at once.
        assertTrue(tip.isFinishing());
        shadowOf(checkout).receiveResult(tipIntent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        checkoutController.pause().resume();
        // 20% of the 11.00 subtotal is 2.20, and 11.88 + 2.20 = 14.08. The wait covers the refresh
        // after the resume.
        waitFor(() -> text(checkout, R.id.estimateTotalValueTextView).equals("$14.08"));
        assertEquals("$2.20", text(checkout, R.id.tipValueTextView));
        assertEquals(Arrays.asList("Credit Card 1111", "$14.08"), paymentRows(checkout));

        // With a tip set, the same link removes it, and its label goes back to "Add Tip".
        checkout.findViewById(R.id.addTipTextView).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("$11.88", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Add Tip", text(checkout, R.id.addTipTextView));
        assertEquals(Arrays.asList("Credit Card 1111", "$11.88"), paymentRows(checkout));
    }

    @Test
    public void placeOrderGoesThroughTheGrantAndTheOrderPlacedScreenOpens() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        SubmitOrder order = (SubmitOrder) started(checkout, OrderPlacedActivity.class).getIntent()
                .getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG);
        // The last recorded order is taken as the one this tap made.
        JsonObject made = server.ordering.orders.get(server.ordering.orders.size() - 1);
        assertEquals(made.get("id").getAsString(), order.getId());
        assertEquals("pat.lee@example.com", made.get("email").getAsString());
        // The screen shows Pickup, but the order is sent as "takeout".
        assertEquals("takeout", order.getOrderType());
        assertEquals("cc odtok-seed-1", made.getAsJsonObject("submit").get("paymentType").getAsString() + " "
                + made.getAsJsonObject("submit").get("cardToken").getAsString());
    }

    @Test
    public void aGrantRefusedAgainAfterTheTokenRefreshShowsTheErrorAndFreesTheScreen() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        // Makes the stub refuse the grant, including on the retry after the token refresh.
        server.ordering.grantsDown = true;
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        waitFor(() -> "The authorization service is unavailable".equals(toast()));
        // No dialog is left showing, so the progress dialog was closed and the screen can be used
        // again.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        assertTrue(started(checkout) == null);
    }

    @Test
    public void aSoldOutAnswerShowsTheSoldOutDialogWithTheItems() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        // The flags go into the stub's seed before Place Order, so the stub answers the submit as
        // sold out.
        MenuService.product(server.seed, "501").addProperty("soldOut", true);
        MenuService.product(server.seed, "503").addProperty("soldOut", true);
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        waitFor(() -> "Sold out".equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each sold-out item gets its own line, then a blank line, then the checkout description
        // string.
        assertEquals("Cheeseburger is sold out\nLemonade is sold out\n\n" + checkout.getString(R.string.item_sold_out_alert_description_for_checkout),
                shadowOf(dialog).getMessage().toString());
        // No order was made for this user apart from id 8001, so the sold-out answer stopped the
        // submit.
        assertEquals(0, server.ordering.orders.stream().filter(o -> o.get("provider").getAsString().equals("od")
                && o.get("email").getAsString().equals("pat.lee@example.com") && !o.get("id").getAsString().equals("8001")).count());
    }

    @Test
    public void theAlcoholNoticeOpensItsDialogAndComesBackWhenItCloses() throws Exception {
        // Set before the checkout is built, so that the screen shows the notice when it opens.
        MenuService.product(server.seed, "503").addProperty("alcoholContent", true);
        PlaceOrderActivity checkout = savedCardCheckout();
        assertTrue(shown(checkout, R.id.alocoholContentAlertTextView));
        checkout.findViewById(R.id.alocoholContentAlertTextView).performClick();
        // The notice hides while its dialog is open.
        assertFalse(shown(checkout, R.id.alocoholContentAlertTextView));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(checkout.getString(R.string.alcohol_content_dialog_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(checkout, R.id.alocoholContentAlertTextView));
    }

    /** Gives the checkout the tip screen's 20% ($1.50) and waits for its total of $9.60 (a burger with bacon's $8.10 and the tip). */
    void tipTwentyPercent(PlaceOrderActivity checkout) throws Exception {
        checkout.findViewById(R.id.addTipTextView).performClick();
        // The request intent is peeked before next takes the activity, so receiveResult can route
        // the tip back to checkout.
        Intent tipIntent = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        AddTipActivity tip = next(checkout, AddTipActivity.class);
        textView(tip.getWindow().getDecorView(), "20% $1.50").performClick();
        shadowOf(checkout).receiveResult(tipIntent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        // Pause and resume make checkout reread the tip it was given.
        checkoutController.pause().resume();
        waitFor(() -> text(checkout, R.id.estimateTotalValueTextView).equals("$9.60"));
    }

    @Test
    public void aSplitKeepsTheGiftCardRowAndTheCashTakesTheRestBeforeAndAfterATip() throws Exception {
        HomeTestSupport.signIn(server);
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        tapTile(options, "Gift Card ****7776 + Cash");
        PlaceOrderActivity checkout = checkoutStartedBy(options);
        // Before the tip, gift 5.00 + cash 3.10 = 8.10.
        waitFor(() -> paymentRows(checkout).equals(Arrays.asList("Gift Card 7776", "$5.00", "Cash", "$3.10")));
        assertTrue(shown(checkout, R.id.tipLayout));
        tipTwentyPercent(checkout);
        ShadowLooper.idleMainLooper();
        // After the 1.50 tip, the gift card row stays at 5.00 and cash takes the rest: 3.10 + 1.50
        // = 4.60.
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "Cash", "$4.60"), paymentRows(checkout));
    }

    @Test
    public void aSplitWithASavedCardKeepsTheGiftCardRowAfterATip() throws Exception {
        HomeTestSupport.signIn(server);
        // The split tile opens the card screen, and its saved cards load after it opens, hence the
        // wait.
        CardDetailsActivity card = cardDetails(checkout(burgerWithBacon("Main Street")), "Gift Card ****7776 + Credit Card");
        waitFor(() -> texts(card).contains("Ending with ****4444"));
        tapOnPage(card, "Ending with ****4444", R.id.payButton);
        // Paying with a saved card in the split goes through the phone screen before checkout.
        PhoneNumberActivity phone = started(card, PhoneNumberActivity.class);
        phone.findViewById(R.id.phoneContinueButton).performClick();
        PlaceOrderActivity checkout = checkoutStartedBy(phone);
        tipTwentyPercent(checkout);
        // As with cash, the card takes the tip: 3.10 + 1.50 = 4.60, while the gift card row stays
        // at 5.00.
        assertEquals(Arrays.asList("Gift Card 7776", "$5.00", "Credit Card 4444", "$4.60"), paymentRows(checkout));
    }
}
