/*
 * These tests place a real order through checkout against the stub, then drive OrderPlacedActivity
 * and check the screen and what the stub recorded. placeOrder(signedIn) signs in the seed account
 * or stays a guest. It builds a cash checkout for a burger and two lemonades, taps Place Order,
 * and returns the order-placed screen that tap starts. lastOrder reads the newest order from the
 * stub's list, so every check compares against what the stub stored. Some tests run with native
 * graphics, so measured text widths and layout heights are real and labels can be checked to fit
 * their views.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.FeedbackActivity;
import com.jalvivio.client.android.app.orderahead.activity.HomeActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.StoreInfoActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/** The order-placed jobs (olo): an order placed at checkout against the stub, then its screen's actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlacedJobsTest extends PlaceOrderTestSupport {

    /** From the launcher, places a cash order for a burger and two lemonades (a guest, or the seed account signed in). */
    OrderPlacedActivity placeOrder(boolean signedIn) throws Exception {
        // A guest skips sign-in, which changes what the screen offers, such as Modify order and
        // where Back leads.
        if (signedIn) {
            HomeTestSupport.signIn(server);
        }
        PlaceOrderActivity checkout = payBy(burger(true), "Cash");
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        // This waits for the screen that Place Order starts and returns it as the order-placed
        // activity.
        return started(checkout, OrderPlacedActivity.class);
    }

    JsonObject lastOrder() {
        // The newest order is at the list's end. With no orders the index is -1 and get throws.
        return server.ordering.orders.get(server.ordering.orders.size() - 1);
    }

    @Test
    public void showsTheOrderAsTheStubMadeIt() throws Exception {
        OrderPlacedActivity placed = placeOrder(false);
        JsonObject order = lastOrder();
        // The number shown is "1" followed by the stub's id, so an id of 42 would show as "142".
        assertEquals("1" + order.get("id").getAsString(), text(placed, R.id.orderNumberValueTextView));
        assertEquals("Pickup", text(placed, R.id.orderTypeValueTextView));
        assertEquals("Placed", text(placed, R.id.orderStatusValueTextView));
        assertEquals("$11.00", text(placed, R.id.subTotalValueTextView));
        assertEquals("$0.88", text(placed, R.id.taxValueTextView));
        // The total is subtotal plus tax: 11.00 + 0.88 = 11.88.
        assertEquals("$11.88", text(placed, R.id.totalValueTextView));
        // The ready time is the stub's placed time, parsed as a local date-time, plus 15 minutes
        // in the device zone. For example, 12:30 PM placed shows as 12:45 PM.
        Date ready = Date.from(LocalDateTime.parse(order.get("placed").getAsString()).plusMinutes(15).atZone(ZoneId.systemDefault()).toInstant());
        assertEquals(new SimpleDateFormat("MMM dd").format(ready) + " @ " + new SimpleDateFormat("hh:mm a").format(ready),
                text(placed, R.id.readyAtValueTextView));
        assertTrue(texts(placed.findViewById(R.id.placeOrderRecyclerView)).contains("2 x Lemonade"));
        assertTrue(shown(placed, R.id.storeInfoLayout));
        // A guest sees store info but no Modify order.
        assertFalse(shown(placed, R.id.modifyOrderContainerLayout));
    }

    @Test
    public void modifyReopensTheOrderAsABasketAndTheBasketScreenOpens() throws Exception {
        OrderPlacedActivity placed = placeOrder(true);
        String orderId = lastOrder().get("id").getAsString();
        placed.findViewById(R.id.modifyOrderContainerLayout).performClick();
        started(placed, BasketActivity.class);
        // The basket that Modify made is named by the "BasketID" preference.
        String basketId = new PreferencesManager(RuntimeEnvironment.getApplication()).getStringValue("BasketID");
        // The basket keeps the order's product order, with the burger at index 0 and lemonade at
        // index 1.
        assertEquals("Lemonade", server.ordering.baskets.get(basketId).getAsJsonArray("products").get(1).getAsJsonObject().get("name").getAsString());
        // Modify removes the original order from the stub's list, and the order-placed screen
        // finishes.
        assertTrue(server.ordering.orders.stream().noneMatch(o -> o.get("id").getAsString().equals(orderId)));
        assertTrue(placed.isFinishing());
    }

    /** The confirmation's No/Yes labels show whole (real text metrics) in the alert's fixed height. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cancelAfterTheConfirmationMarksTheOrderCancelledAndItsDetailsShowIt() throws Exception {
        OrderPlacedActivity placed = placeOrder(false);
        placed.findViewById(R.id.cancelOrderLayout).performClick();
        assertTrue(shown(placed, R.id.cancelAlertMainLayout));
        // Idling the main looper lets the alert be laid out, so heights and widths are measured
        // before the fit checks.
        ShadowLooper.idleMainLooper();
        assertFitsItsText(placed.findViewById(R.id.cancelAlertNoTextView));
        assertFitsItsText(placed.findViewById(R.id.cancelAlertYesTextView));
        placed.findViewById(R.id.cancelAlertYesTextView).performClick();
        OrderDetailsActivity details = started(placed, OrderDetailsActivity.class);
        assertEquals("Cancelled", lastOrder().get("status").getAsString());
        // The details screen loads the order again, so the status text is polled until the stub's
        // "Cancelled" arrives.
        waitFor(() -> text(details, R.id.statusValueTextView).equals("Cancelled"));
    }

    /**
     * A label fits if its height covers the text layout plus top and bottom padding and its width
     * covers the measured text. For example, a 40px layout with 8px padding each side needs at
     * least 56px of height. These numbers only mean something under native graphics.
     */
    static void assertFitsItsText(TextView label) {
        assertTrue(label.getHeight() >= label.getLayout().getHeight() + label.getPaddingTop() + label.getPaddingBottom()
                && label.getWidth() >= label.getPaint().measureText(label.getText().toString()));
    }

    @Test
    public void feedbackIsPostedReviewOpensTheStorePageAndStoreInfoOpens() throws Exception {
        OrderPlacedActivity placed = placeOrder(true);
        placed.findViewById(R.id.giveFeedbackLayout).performClick();
        FeedbackActivity feedback = started(placed, FeedbackActivity.class);
        ((RatingBar) feedback.findViewById(R.id.feedbackRatingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.feedbackCommentEditText)).setText("Hot and quick");
        feedback.findViewById(R.id.feedbackSubmitTextView).performClick();
        // Feedback is posted asynchronously, and the screen finishes only after the stub has
        // answered.
        waitFor(feedback::isFinishing);
        assertEquals(4, lastOrder().getAsJsonObject("feedback").get("rating").getAsInt());
        assertEquals("Hot and quick", lastOrder().getAsJsonObject("feedback").get("comment").getAsString());

        placed.findViewById(R.id.reviewUsLayout).performClick();
        Intent review = shadowOf(placed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // Review us opens the app's own store listing by package name.
        assertEquals("market://details?id=" + placed.getPackageName(), review.getDataString());

        placed.findViewById(R.id.storeInfoLayout).performClick();
        assertEquals("Main Street", ((com.jalvivio.client.android.api.Store) started(placed, StoreInfoActivity.class)
                .getIntent().getSerializableExtra("store")).getName());
    }

    /** On a 360dp screen the name hint and the saved alert's OK label show whole (real text metrics, in the fixed height). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void saveAsFavouriteSavesItOnTheStubAndShowsTheSavedAlert() throws Exception {
        OrderPlacedActivity placed = placeOrder(true);
        EditText name = placed.findViewById(R.id.nameOfFavTitleTextView);
        ShadowLooper.idleMainLooper();
        // The hint must fit in the width left after the compound padding, which includes any
        // drawables, on a 360dp screen.
        assertTrue(name.getPaint().measureText(name.getHint().toString())
                <= name.getWidth() - name.getCompoundPaddingLeft() - name.getCompoundPaddingRight());
        name.setText("Friday lunch");
        // The IME Done action on the name field triggers the save, with no button tap.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shown(placed, R.id.savedFavAlertLayout));
        assertEquals("Friday lunch", server.ordering.faves.get("pat.lee@example.com").get(0).getAsJsonObject().get("name").getAsString());
        ShadowLooper.idleMainLooper();
        assertFitsItsText(placed.findViewById(R.id.okAlertTextView));
        placed.findViewById(R.id.okAlertTextView).performClick();
        // OK hides the saved alert.
        assertFalse(shown(placed, R.id.savedFavAlertLayout));
    }

    @Test
    public void backGoesHomeSignedInAndToTheSignedOutStartForAGuest() throws Exception {
        OrderPlacedActivity guest = placeOrder(false);
        guest.onBackPressed();
        // For a guest, Back starts the signed-out HomeScreen.
        started(guest, HomeScreen.class);

        OrderPlacedActivity user = placeOrder(true);
        user.onBackPressed();
        // getNextStartedActivity is read at once, without waiting, because Back starts the home
        // screen synchronously.
        Intent home = shadowOf(user).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking keeps only the CLEAR_TOP bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(user.isFinishing());
    }
}
