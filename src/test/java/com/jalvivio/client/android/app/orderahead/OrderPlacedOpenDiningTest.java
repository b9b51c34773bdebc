package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.activity.ODFeedbackActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The order-placed jobs in the opendining configuration, from the launcher: the thank-you and totals, no Modify order, feedback once, the e-mailed receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlacedOpenDiningTest extends PlaceOrderTestSupport {

    /** From the launcher, signed in, paid with a saved card (savedCardCheckout): Place Order's order-placed screen. */
    OrderPlacedActivity placeOrder() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        return started(checkout, OrderPlacedActivity.class);
    }

    JsonObject lastOrder() {
        return server.ordering.orders.get(server.ordering.orders.size() - 1);
    }

    /** The store's one lead time at checkout and after; Open Dining cannot edit an order, so no Modify order. */
    @Test
    public void showsTheThankYouTheOrderNumberAndTheTaxesAndNoModify() throws Exception {
        PlaceOrderActivity checkout = savedCardCheckout();
        assertEquals("ASAP (15 mins estimated)", text(checkout, R.id.orderTimeValueTextView));
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        OrderPlacedActivity placed = started(checkout, OrderPlacedActivity.class);
        assertEquals("Your Pick-Up order has been submitted it will be ready in about 15 minutes.", text(placed, R.id.thankyouDescription));
        assertFalse(shown(placed, R.id.modifyOrderContainerLayout));
        assertEquals(lastOrder().get("id").getAsString(), text(placed, R.id.orderNumberValueTextView));
        assertEquals("Pickup", text(placed, R.id.orderTypeValueTextView));
        assertEquals("$11.88", text(placed, R.id.totalValueTextView));
        // the drawer flag's fee rows (none) take the place of the Open Dining tax rows; the tax row shows the tax
        assertEquals("$0.88", text(placed, R.id.taxValueTextView));
        assertFalse(shown(placed, R.id.recyclerViewActiveTax));
    }

    @Test
    public void feedbackIsTakenOnceAndTheReceiptIsEmailed() throws Exception {
        OrderPlacedActivity placed = placeOrder();
        placed.findViewById(R.id.giveFeedbackLayout).performClick();
        ODFeedbackActivity feedback = started(placed, ODFeedbackActivity.class);
        ((RatingBar) feedback.findViewById(R.id.feedbackRatingBar)).setRating(5);
        feedback.findViewById(R.id.feedbackSubmitTextView).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(5, lastOrder().getAsJsonObject("feedback").get("rating").getAsInt());
        placed.findViewById(R.id.giveFeedbackLayout).performClick();
        assertEquals(placed.getString(R.string.od_feedback_already_submitted_text), toast());

        placed.findViewById(R.id.emailReceiptContainerLayout).performClick();
        EditText email = placed.findViewById(R.id.emailReceiptAlertEditText);
        assertEquals("pat.lee@example.com", email.getText().toString());
        email.setText("pat@example.com");
        placed.findViewById(R.id.emailReceiptSendAlertTextView).performClick();
        waitFor(() -> !server.ordering.receipts.isEmpty());
        assertEquals("pat@example.com", server.ordering.receipts.get(0).get("email").getAsString());
        waitFor(() -> placed.getString(R.string.order_placed_email_receipt_success_text).equals(toast()));
        assertTrue(!shown(placed, R.id.emailReceiptLayout));
    }

    /** The receipt's grant and then the token renewal failing (the servers stopped) close the loading dialog; the receipt form stays. */
    @Test
    public void aFailedReceiptGrantAndRenewalCloseTheLoadingDialog() throws Exception {
        OrderPlacedActivity placed = placeOrder();
        placed.findViewById(R.id.emailReceiptContainerLayout).performClick();
        server.stop();
        placed.findViewById(R.id.emailReceiptSendAlertTextView).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(shown(placed, R.id.emailReceiptLayout));
    }
}
