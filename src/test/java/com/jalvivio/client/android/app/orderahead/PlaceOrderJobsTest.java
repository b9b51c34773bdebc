/*
 * Robolectric tests that drive the checkout screen (PlaceOrderActivity) through the helpers of
 * PlaceOrderTestSupport. Each test builds a basket from the launcher and picks a payment tile or
 * card, and a guest gives the contact before checkout opens. Assertions then read the screen's
 * text views and the ordering stub's recorded baskets and orders in server.ordering, so each test
 * checks both what the user sees and what the stub received. Tips go through the tip screen and
 * back through tip(), which waits until the shown total changes. Leaving the screen is checked by
 * waiting on isFinishing or on the stub basket's tip.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.CardDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PaymentOptionActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;
import com.jalvivio.client.android.app.orderahead.api.json.CreateBasketJSON;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.helper.AddNewCardBottomSheet;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

/** The checkout jobs (olo) from the basket's Checkout and the payment options (a guest gives the contact first). */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderJobsTest extends PlaceOrderTestSupport {
    /**
     * Computed when the class loads, so an expiry built from it is always in the future;
     * PlaceOrderRulesTest reuses it for its new cards.
     */
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @Test
    public void fromTheCashTileAGuestGivesTheContactAndSeesTheBasketAndTheCashRow() throws Exception {
        // As in payBy, checkout(basket) taps the basket's Checkout and gives the payment options
        // screen; the user is not signed in here.
        PaymentOptionActivity options = checkout(burgerWithBacon("Main Street"));
        tapTile(options, "Cash");
        // The contact step hands an intent to checkout(Intent), which asserts that it targets
        // PlaceOrderActivity and waits until an estimated total is shown.
        PlaceOrderActivity checkout = checkout(contact(options));
        // 6.50 + bacon 1.00 = 7.50, tax 8 % = 0.60
        assertEquals("$7.50", text(checkout, R.id.subTotalValueTextView));
        assertEquals("$0.60", text(checkout, R.id.taxValueTextView));
        // 7.50 + 0.60 = 8.10 with no tip yet, and the single cash row below repeats this total
        // because cash covers all of it.
        assertEquals("$8.10", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("Pickup", text(checkout, R.id.orderTypeValueTextView));
        assertEquals("ASAP (15 mins estimated)", text(checkout, R.id.orderTimeValueTextView));
        // The tip row is shown even before any tip is added.
        assertTrue(shown(checkout, R.id.tipLayout));
        assertEquals(Arrays.asList("Cash", "$8.10"), paymentRows(checkout));
        assertTrue(texts(checkout.findViewById(R.id.placeOrderRecyclerView)).contains("1 x Cheeseburger"));
    }

    @Test
    public void tipFromTheTipScreenGrowsTheTotalAndRemovingItBringsItBack() throws Exception {
        // burger(true) gives a Cheeseburger and two Lemonades, 11.88 with tax, paid by the guest
        // through the Cash tile.
        PlaceOrderActivity checkout = payBy(burger(true), "Cash");
        // The tip screen is launched with the untaxed subtotal, 6.50 + 2 x 2.25 = 11.00, and 15%
        // of it is 1.65.
        assertEquals("11.00", tip(checkout, "15% $1.65").getStringExtra("subTotal"));
        // 11.88 + 1.65 = 13.53: the tip is added on top of the taxed total and is not taxed
        // itself.
        assertEquals("$13.53", text(checkout, R.id.estimateTotalValueTextView));
        assertEquals("$1.65", text(checkout, R.id.tipValueTextView));
        assertEquals("Remove Tip", text(checkout, R.id.addTipTextView));
        assertEquals(Arrays.asList("Cash", "$13.53"), paymentRows(checkout));

        // Once a tip is set, the same view acts as Remove Tip; removal goes through the stub, so
        // the test polls until the total drops back to 11.88.
        checkout.findViewById(R.id.addTipTextView).performClick();
        waitFor(() -> text(checkout, R.id.estimateTotalValueTextView).equals("$11.88"));
        assertEquals("Add Tip", text(checkout, R.id.addTipTextView));
        // The stub's basket, looked up by the checkout's basket id, must hold a zero tip, so the
        // removal reached the server and not only the screen.
        assertEquals(0, server.ordering.baskets.get(checkout.getBasketId()).get("tip").getAsDouble(), 0);
    }

    /** A tip reloads the checkout's lines; the line without special instructions shows none of the other's. */
    @Test
    public void linesKeepTheirOwnInstructionsWhenATipReloadsThem() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        // The menu row's text, with its price, names the item to open.
        AddItemQuantityActivity burger = item(menu, "Cheeseburger  $6.50");
        ((EditText) burger.findViewById(R.id.specialInstructionEditText)).setText("No onions");
        // 6.50 plus 8 % tax (0.52) gives 7.02.
        addToBasket(burger, "$7.02");
        // Adding the lemonade gives 6.50 + 2.25 = 8.75, plus 0.70 tax = 9.45; payBy then goes
        // through Cash and the guest contact.
        PlaceOrderActivity checkout = payBy(addToBasket(item(menu, "Lemonade  $2.25"), "$9.45"), "Cash");
        // A custom amount of 2 is typed because no preset choice shows that text; applying it
        // makes the checkout reload its lines.
        tip(checkout, "2");
        RecyclerView lines = checkout.findViewById(R.id.placeOrderRecyclerView);
        // Rows follow basket order, the burger first and the lemonade second.
        assertTrue(texts(lines.getChildAt(0)).contains("No onions"));
        assertFalse(texts(lines.getChildAt(1)).contains("No onions"));
    }

    @Test
    public void placeOrderGeocodesTheZipAndTheStubMakesTheOrderShownNext() throws Exception {
        PaymentOptionActivity options = checkout(burger(true));
        // The basket id is read from preferences before paying, because placing the order clears
        // it from the checkout (see the last assertion).
        String basketId = new PreferencesManager(options).getStringValue("BasketID");
        CardDetailsActivity card = cardDetails(options, "Credit Card");
        // Card number, CVV, zip, expiry month 4 and next year; the zip is what the geocode stub
        // looks up when the order is placed.
        newCard(card, "4111111111111111", "123", "62701", 4, NEXT_YEAR);
        continueWith(card);
        PlaceOrderActivity checkout = checkout(contact(card));
        // Placing the order geocodes the zip, submits to the ordering stub and starts
        // OrderPlacedActivity; started() waits for that start.
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        Intent placed = started(checkout, OrderPlacedActivity.class).getIntent();

        // The stub appends each order it accepts, so the last entry is the one just placed.
        JsonObject order = server.ordering.orders.get(server.ordering.orders.size() - 1);
        JsonObject payment = order.getAsJsonObject("submit").getAsJsonArray("billingaccounts").get(0).getAsJsonObject();
        assertEquals("US", payment.get("country").getAsString());
        // The whole 11.88 goes to the single card account, since no tip was added.
        assertEquals("11.88", payment.get("amount").getAsString());
        assertEquals("sam.guest@example.com", order.get("email").getAsString());
        SubmitOrder shown = (SubmitOrder) placed.getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG);
        // The order-placed screen receives the stub's order as a serialized SubmitOrder with the
        // same id.
        assertEquals(order.get("id").getAsString(), shown.getId());
        assertEquals(basketId, placed.getStringExtra(OrderPlacedActivity.BASKET_ID));
        // The intent still carries the old basket id while the checkout's own id is now empty, so
        // a later order needs a new basket.
        assertEquals("", checkout.getBasketId());
    }

    @Test
    public void withoutNetworkTheAlertShowsAndNothingIsSent() throws Exception {
        PlaceOrderActivity checkout = payBy(burger(false), "Cash");
        // Clearing the shadowed active network makes the app see no connection when Place Order is
        // tapped.
        shadowOf((ConnectivityManager) checkout.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        assertEquals(checkout.getString(R.string.no_internet_text),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // No stored order carries this guest's email, so the alert stopped the submit before any
        // request was sent.
        assertTrue(server.ordering.orders.stream().noneMatch(o -> o.get("email").getAsString().equals("sam.guest@example.com")));
    }

    @Test
    public void backAndHomeRemoveTheTipBeforeLeaving() throws Exception {
        // The basket screen is kept so that a second checkout can be opened on the same basket
        // after the first one leaves.
        BasketActivity basket = burger(false);
        PlaceOrderActivity checkout = payBy(basket, "Cash");
        String id = checkout.getBasketId();
        tip(checkout, "2");
        assertEquals("$2.00", text(checkout, R.id.tipValueTextView));
        // Back first removes the tip through the stub and then finishes; waiting on isFinishing
        // lets the asynchronous removal complete.
        checkout.onBackPressed();
        waitFor(checkout::isFinishing);
        assertEquals(0, server.ordering.baskets.get(id).get("tip").getAsDouble(), 0);

        // payBy on the same basket reopens checkout with the same basket id, so the stub lookup by
        // id below covers this checkout too.
        PlaceOrderActivity again = payBy(basket, "Cash");
        tip(again, "3");
        // The slide menu's Home icon also clears the tip before HomeActivity starts.
        again.findViewById(R.id.slideMenuHomeImageView).performClick();
        assertEquals(HomeActivity.class.getName(), started(again, HomeActivity.class).getClass().getName());
        assertEquals(0, server.ordering.baskets.get(id).get("tip").getAsDouble(), 0);
    }

    @Test
    public void cateringSavedCardAlertNewCardSheetWithItsPickerAndNoGooglePay() throws Exception {
        BasketActivity basket = burger(false);
        // hand-made start: no configuration sets the catering (MM) provider, so no screen leads to its checkout
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.MM);
        // This checkout reads its basket from a saved create-basket response, so the stub's GET
        // for the current basket id is parsed and saved first.
        Utils.saveMmCreateBasketResponse(basket, CreateBasketJSON.fromJSON(new JSONObject(
                stub("GET", "/olo/baskets/" + new PreferencesManager(basket).getStringValue("BasketID"), null).toString())));
        // The single-payment launcher is called as a payment screen calls it: the store from the
        // basket's intent, one cash entry of 11.88 and an empty last argument.
        PlaceOrderActivity checkout = checkout(payment -> PlaceOrderActivity.startFromSinglePaymentOptionScreen(payment,
                (Store) basket.getIntent().getSerializableExtra("store"),
                "[{\"billingmethod\":\"cash\",\"amount\":\"11.88\"}]", ""));
        // In this mode both Google Pay and Place Order stay hidden, and payment goes through the
        // saved-card list instead.
        assertFalse(shown(checkout, R.id.googlePayLayout));
        assertFalse(shown(checkout, R.id.placeOrderTextView));

        TextView card = textView(checkout.findViewById(R.id.paymentOptionRecyclerView), "Master Card Ending with 4111");
        card.performClick();
        assertTrue(shown(checkout, R.id.savedCardAlertMainLayout));
        assertEquals("Are you sure you want pay ending in 4111?", text(checkout, R.id.savedCardAlertMessageTextView));
        checkout.findViewById(R.id.savedCardYesTextView).performClick();
        assertFalse(shown(checkout, R.id.savedCardAlertMainLayout));
        // Confirming only shows a placeholder toast; the alert closes and no order is sent.
        assertEquals("Development in Progress", toast());

        checkout.findViewById(R.id.addNewCardLayout).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The expiry field opens the month/year picker on an ACTION_UP touch rather than a click,
        // and the field is a static of AddNewCardBottomSheet.
        AddNewCardBottomSheet.expiryEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling the main looper commits the picker fragment before it is looked up by its tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the + 1, and the month is padded to two digits, so
        // March gives 03 before the slash and the year.
        assertEquals(String.format("%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                AddNewCardBottomSheet.expiryEditText.getText().toString());
        // The accepted year is also kept in the sheet's static expYear.
        assertEquals(now.get(Calendar.YEAR), AddNewCardBottomSheet.expYear);
    }
}
