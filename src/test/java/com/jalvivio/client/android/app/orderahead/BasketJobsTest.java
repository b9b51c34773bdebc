/*
 * Drives the olo basket flow through the app's real screens under Robolectric, against the stub
 * server that BasketTestSupport starts before each test. Each test starts an order at "Main
 * Street", opens a product's options screen, taps options and adds the product to the basket.
 * Results are checked in two places: on the screens, by the texts they show, and at the stub, by
 * reading back the basket whose id the app saved under the "BasketID" preference. A seek-bar tap
 * that works from the bar's geometry and a formatter for choice names support these checks.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.orderahead.activity.AddItemQuantityActivity;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.NewOrderActivity;
import com.jalvivio.client.android.app.orderahead.activity.SubCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

/** The basket jobs in the olo configuration, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BasketJobsTest extends BasketTestSupport {
    /** The locations tile, a store, a product, and its option groups with checkbox, seek-bar, out-of-stock rows. */
    @Test
    public void startOrderShowsTheProductsOptionGroups() throws Exception {
        // item waits until the menu has started AddItemQuantityActivity and builds it, so the
        // options list exists before the texts are read; the label keeps the menu's two spaces
        // before the price.
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        // texts gathers every visible TextView in the window, so group titles, option names, the
        // out-of-stock suffix, the price suffix and the calorie line must all be in the view tree
        // at the same moment.
        assertTrue(texts(item).containsAll(List.of("Choose your bun", "Brioche", "Gluten-free (out of stock)",
                "Add toppings", "Bacon", "(+ $1.00)  ", "adds 90-120 cal")));
        // Brioche is checked even though nothing has been tapped yet.
        assertTrue(checkBox(item, "Brioche").isChecked());
        // row climbs from the "Beef patty" text up to its list row, so maxValue is looked up only
        // inside that option's row and not in another row that has the same id.
        assertEquals("3", ((android.widget.TextView) row(item, "Beef patty").findViewById(R.id.maxValue)).getText());
    }

    /** An option with sub-options opens them; the sub-option chosen there comes back checked and is ordered. */
    @Test
    public void subOptionsComeBackChecked() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        // Sauce has sub-options, so tapping it starts a screen for a result instead of just
        // toggling the check.
        checkBox(item, "Sauce").performClick();
        // Runs the click's posted work so that the start is recorded.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult sent = shadowOf(item).getNextStartedActivityForResult();
        // Request code 1 is the code the result must come back with.
        assertEquals(1, sent.requestCode);
        // Robolectric does not run a started activity by itself, so the sub-options screen is
        // built here from the intent that was sent.
        SubCategoryActivity subOptions = Robolectric.buildActivity(SubCategoryActivity.class, sent.intent).setup().get();
        assertTrue(texts(subOptions).containsAll(List.of("Sauce", "Choose a sauce", "Ketchup", "Chipotle")));
        // Drains any start still queued on item, so the later wait for a started activity reacts
        // only to the basket screen.
        shadowOf(item).getNextStartedActivity();
        checkBox(subOptions, "Chipotle").performClick();
        subOptions.findViewById(R.id.subCategoryDoneButton).performClick();
        // Done must set RESULT_OK; a different code would leave Sauce unchecked.
        assertEquals(Activity.RESULT_OK, shadowOf(subOptions).getResultCode());
        // receiveResult matches sent.intent to request code 1 and hands the sub-options result
        // back to item, as the system would.
        shadowOf(item).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(subOptions).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Sauce shows as checked only once item has handled that result.
        assertTrue(checkBox(item, "Sauce").isChecked());

        item.findViewById(R.id.addToBasketButton).performClick();
        // Adding to the basket waits on the stub's answer, which arrives off the main thread, so
        // the test waits until the basket screen has been started.
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);
        // The sub-option Chipotle follows its parent Sauce in the stub's line, after the
        // preselected Brioche.
        assertEquals("[Brioche, Sauce, Chipotle]", choices(basketAtStub().getAsJsonArray("products")
                .get(0).getAsJsonObject()));
    }

    /** The item with its options, quantity, recipient and instructions reaches the stub's basket and shows. */
    @Test
    public void addedItemIsInTheBasketWithTheStubsTotals() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        checkBox(item, "Bacon").performClick();
        // One tap raises the quantity from 1 to 2.
        item.findViewById(R.id.quantityPlusImageView).performClick();
        ((EditText) item.findViewById(R.id.recipientNameEditText)).setText("Sam");
        ((EditText) item.findViewById(R.id.specialInstructionEditText)).setText("No onions");
        item.findViewById(R.id.addToBasketButton).performClick();
        waitFor(() -> shadowOf(item).peekNextStartedActivity() != null);

        // The stub's basket has a single line, the one just added.
        JsonObject line = basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("Sam", line.get("recipient").getAsString());
        assertEquals("No onions", line.get("specialInstructions").getAsString());
        assertEquals("[Brioche, Bacon]", choices(line));
        // next fails the test if item started any screen other than the basket.
        BasketActivity basket = next(item, BasketActivity.class);
        // The totals come from the stub later: 2 × ($6.50 + $1.00 Bacon) = $15.00 subtotal, and
        // $15.00 + $1.20 tax = $16.20.
        waitFor(() -> texts(basket).contains("Total: $16.20"));
        // The recipient is joined to the choices by a comma with no space, while the line price
        // has a space after the dollar sign.
        assertTrue(texts(basket).containsAll(List.of("2 x Cheeseburger", "$ 15.00", "Sam,Brioche, Bacon",
                "Subtotal: $15.00", "Tax: $1.20")));
        basket.findViewById(R.id.checkoutButton).performClick();
        // Checkout is only read as an intent; the payment screen is not built.
        Intent checkout = shadowOf(basket).getNextStartedActivity();
        assertTrue(checkout.getComponent().getClassName().endsWith(".orderahead.activity.PaymentOptionActivity"));
        // The payable total is passed without the currency sign, in the same form as the basket
        // total.
        assertEquals("16.20", checkout.getStringExtra("payableTotal"));
    }

    /** With no basket the basket tile starts an order; with the basket an added item left, it opens it with the stub's totals. */
    @Test
    public void basketTileShowsTheSavedBasketOrStartsAnOrder() throws Exception {
        // With no saved basket id, the basket tile opens the new-order screen; next would fail if
        // it opened the basket.
        fromHomeTile("basket", NewOrderActivity.class);
        // Leaves a basket at the stub and its id in the preferences.
        burgerWithBacon("Main Street");
        // The same tile now opens the basket screen instead.
        BasketActivity basket = fromHomeTile("basket", BasketActivity.class);
        // Subtotal $6.50 + $1.00 = $7.50; the stub's tax of $0.60 brings the total to $8.10.
        waitFor(() -> texts(basket).contains("Total: $8.10"));
        assertTrue(texts(basket).containsAll(List.of("1 x Cheeseburger", "Brioche, Bacon", "Subtotal: $7.50")));
    }

    /** On a device whose locale writes a decimal comma, the basket shows its line's price. */
    @Test
    public void basketShowsItsPricesUnderADecimalCommaLocale() throws Exception {
        // The basket is built under the default locale; only the basket screen is then opened
        // under the German locale.
        burgerWithBacon("Main Street");
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BasketActivity basket = fromHomeTile("basket", BasketActivity.class);
            waitFor(() -> texts(basket).contains("Total: $8.10"));
            // The line price must keep its decimal point, "$ 7.50", and not be shown with a comma.
            assertTrue(texts(basket).containsAll(List.of("1 x Cheeseburger", "$ 7.50")));
        } finally {
            // Restores the default locale so later tests in the same JVM are not run under German.
            Locale.setDefault(device);
        }
    }

    /** The delete icon asks first; confirmed, the stub's basket loses that line (not the first) only. */
    @Test
    public void deleteAsksThenRemovesTheLine() throws Exception {
        NewOrderActivity menu = startOrder("Main Street");
        // Lemonade alone gives a total of $2.43.
        addToBasket(item(menu, "Lemonade  $2.25"), "$2.43");
        AddItemQuantityActivity burger = item(menu, "Cheeseburger  $6.50");
        checkBox(burger, "Bacon").performClick();
        // Adding the burger raises the total to $10.53, which is $2.43 + $8.10, so the basket then
        // holds two lines.
        BasketActivity basket = addToBasket(burger, "$10.53");
        // The burger is the second line, so the line that is not first is the one deleted.
        tapIn(basket, "1 x Cheeseburger", R.id.deleteItemImageView);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Before confirming, the stub still has both lines: the icon only asks.
        assertEquals(2, basketAtStub().getAsJsonArray("products").size());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen drops the row only after the stub has answered the delete.
        waitFor(() -> !texts(basket).contains("1 x Cheeseburger"));
        assertTrue(texts(basket).contains("1 x Lemonade"));
        assertEquals(1, basketAtStub().getAsJsonArray("products").size());
        assertEquals("Lemonade", basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject()
                .get("name").getAsString());
    }

    /** An added item opened by the basket's edit keeps its seek-bar amount and quantity when one choice changes. */
    @Test
    public void editChangesTheLineAtTheStub() throws Exception {
        AddItemQuantityActivity item = item(startOrder("Main Street"), "Cheeseburger  $6.50");
        // Cheddar and the patty amount are chosen before adding, so the edit must carry them over.
        checkBox(item, "Cheddar").performClick();
        // Moves the Beef patty seek bar to 2 by touching its track.
        slide(row(item, "Beef patty").findViewById(R.id.seekbar), 2);
        item.findViewById(R.id.quantityPlusImageView).performClick();
        AddItemQuantityActivity edit = edit(addToBasket(item, "$23.76"), 0);
        checkBox(edit, "Bacon").performClick();
        edit.findViewById(R.id.addToBasketButton).performClick();
        // Saving an edit finishes the screen instead of starting the basket, so the wait is on
        // isFinishing.
        waitFor(edit::isFinishing);
        JsonObject line = basketAtStub().getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("[Brioche, Bacon, Cheddar, Beef patty]", choices(line));
        // The fourth choice, Beef patty, keeps its seek-bar amount of 2.
        assertEquals("2", line.getAsJsonArray("choices").get(3).getAsJsonObject().get("quantity").getAsString());
        // The line's quantity stays at 2 through the edit.
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("24.00", line.get("totalCost").getAsString());
    }

    /** Taps the seek bar where the value lies on its track, as a user would. */
    private static void slide(SeekBar bar, int value) {
        // x is the left padding plus the track width scaled by value/max; the float cast keeps the
        // fraction, e.g. padding 16, width 300, max 3, value 2 gives 16 + 268 × 2 / 3 ≈ 194.7.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * value / (float) bar.getMax();
        // Presses at x halfway up the bar; the bar takes its progress from the touch position.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Releases at the same point 10 ms later, which ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Runs the listeners that the touch posted, so the option's amount is updated.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the app's saved basket id from the default shared preferences and fetches that basket
     * from the stub.
     */
    private JsonObject basketAtStub() throws Exception {
        String id = android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).getString("BasketID", "");
        // An empty id means the app never created a basket, so the test fails here instead of
        // asking the stub for a bad path.
        assertFalse(id.isEmpty());
        return stub("GET", "/olo/baskets/" + id, null);
    }

    /**
     * Gives the line's choice names in stub order as a list string, e.g. "[Brioche, Bacon]", so
     * one comparison checks both membership and order.
     */
    private static String choices(JsonObject line) {
        List<String> names = new java.util.ArrayList<>();
        line.getAsJsonArray("choices").forEach(c -> names.add(c.getAsJsonObject().get("name").getAsString()));
        return names.toString();
    }
}
