/*
 * Checks the order details screen in the opendining configuration after signing in, against the
 * order that the stub holds. The tests compare the header fields and the product, note and action
 * rows, then drive the two actions. Order again must create a basket at the stub, save its id and
 * open the basket screen. Email Receipt must refuse a malformed address with a toast and send
 * nothing, and must send a valid address to the stub. Screen lookups and navigation come from the
 * OrderScreens base class.
 */
package com.jalvivio.client.android.app.orderahead;

import static com.jalvivio.client.android.app.orderahead.BasketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order details screen in the opendining configuration, each time opened from recent orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsOpenDiningTest extends OrderScreens {
    @Test
    public void showsTheOrderAsTheStubHoldsItWithTheOpenDiningActions() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(1, 0, 2);
        View screen = details.getWindow().getDecorView();
        assertEquals("8001", text(screen, R.id.orderNumberValueTextView));
        assertEquals("Pickup", text(screen, R.id.typeValueTextView));
        assertEquals("Dec 02 @ 01:05 PM", text(screen, R.id.timePlacedValueTextView));
        assertEquals("Dec 02 @ 01:25 PM", text(screen, R.id.readyAtValueTextView));
        assertEquals("Closed", text(screen, R.id.statusValueTextView));
        // The total is $12.40 − $2.00 discount + $0.83 tax + $1.50 tips = $12.73; the discount is
        // shown with a leading space and a minus sign.
        assertEquals("$12.40", text(screen, R.id.subtotalValueTextView));
        assertEquals(" -$2.00", text(screen, R.id.discountValueTextView));
        assertEquals("$0.83", text(screen, R.id.taxValueTextView));
        assertEquals("$1.50", text(screen, R.id.tipsValueTextView));
        assertEquals("$12.73", text(screen, R.id.totalValueTextView));
        RecyclerView products = details.findViewById(R.id.contentListRecyclerView);
        // The second product row shows its quantity before the product name.
        assertEquals("2 x Iced Tea", text(row(products, 1), R.id.productNameTextView));
        RecyclerView notes = shownList(details, R.id.needSomethingRecyclerView, 1);
        assertEquals("Table: Patio", text(row(notes, 0), android.R.id.text1));
        RecyclerView actions = shownList(details, R.id.actionsListRecyclerView, 2);
        assertEquals("Order again", text(row(actions, 0), R.id.actionNameTextView));
        assertEquals("Email Receipt", text(row(actions, 1), R.id.actionNameTextView));
    }

    @Test
    public void orderAgainMakesABasketOfTheOrderAndOpensIt() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(1, 0, 2);
        // The first action row is Order again.
        row(shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        Intent basket = started(details);
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        // The basket screen receives the order's store id as an extra.
        assertEquals("5501", basket.getStringExtra("storeId"));
        // The stub holds the single basket made from the order; its posOrderId must be what the
        // app saved as BasketID.
        String posOrderId = server.ordering.baskets.values().iterator().next().get("posOrderId").getAsString();
        assertEquals(posOrderId, new PreferencesManager(details).getStringValue("BasketID"));
    }

    @Test
    public void emailReceiptRefusesAnInvalidAddressThenResendsIt() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(1, 0, 2);
        row(shownList(details, R.id.actionsListRecyclerView, 2), 1).performClick();
        EditText email = details.findViewById(R.id.emailReceiptAlertEditText);
        // The address field opens already filled in.
        assertEquals("pat.lee@example.com", email.getText().toString());
        // An address with no dot after the @ must be refused.
        email.setText("pat.lee@example");
        details.findViewById(R.id.emailReceiptSendAlertTextView).performClick();
        // The refusal shows as a toast.
        assertEquals(details.getString(com.jalvivio.client.android.app.R.string.email_validation_text), ShadowToast.getTextOfLatestToast());
        // No receipt reached the stub.
        assertTrue(server.ordering.receipts.isEmpty());

        email.setText("pat@example.com");
        details.findViewById(R.id.emailReceiptSendAlertTextView).performClick();
        String sent = details.getString(R.string.order_placed_email_receipt_success_text);
        // The send is answered off the main thread, so the test waits for the success toast.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pat@example.com", server.ordering.receipts.get(0).get("email").getAsString());
        // After a successful send, the email form is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.emailReceiptLayout).getVisibility());
    }

    @Test
    public void emailReceiptTakesAnAddressWithASubdomainAndAHyphen() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(1, 0, 2);
        row(shownList(details, R.id.actionsListRecyclerView, 2), 1).performClick();
        ((EditText) details.findViewById(R.id.emailReceiptAlertEditText)).setText("pat@mail.example-shop.com");
        details.findViewById(R.id.emailReceiptSendAlertTextView).performClick();
        // The stub records the receipt only after the request arrives, so the test waits for it.
        waitFor(() -> !server.ordering.receipts.isEmpty());
        assertEquals("pat@mail.example-shop.com", server.ordering.receipts.get(0).get("email").getAsString());
    }
}
