/*
 * These tests check the order details screen against the stub servers that OrderScreens starts,
 * always reaching it the way a user would. Each test first signs in. It then opens recent orders
 * from the home grid, taps a row, and builds OrderDetailsActivity from the intent that tap starts.
 * The tests then check the fields and lists the screen fills in, or tap an action row and check
 * what the stub recorded. Action rows are picked by position: the first test pins position 0 to
 * Order again and position 1 to Save as favorite. The other tests rely on that order.
 */
package com.jalvivio.client.android.app.orderahead;

import static com.jalvivio.client.android.app.orderahead.BasketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.StoreInfoActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order details screen in the olo configuration, each time opened from recent orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest extends OrderScreens {
    @Test
    public void showsTheOrderAsTheStubHoldsItWithTheOloActions() throws Exception {
        signIn();
        // openOrderDetails(2, 1, 2) waits for two recent orders, taps the second (position 1), and
        // returns only once its two product rows are bound. Later finds can therefore read the
        // rows directly.
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        // The header shows the store name in capitals, while the Store passed on by Order again
        // still carries "Main Street".
        assertEquals("MAIN STREET", text(details.getWindow().getDecorView(), R.id.storeNameTextView));
        View screen = details.getWindow().getDecorView();
        assertEquals("17001", text(screen, R.id.orderNumberValueTextView));
        assertEquals("Pickup", text(screen, R.id.typeValueTextView));
        assertEquals("Dec 01 @ 12:30 PM", text(screen, R.id.timePlacedValueTextView));
        assertEquals("Dec 01 @ 12:45 PM", text(screen, R.id.readyAtValueTextView));
        assertEquals("Completed", text(screen, R.id.statusValueTextView));
        assertEquals("$18.25", text(screen, R.id.subtotalValueTextView));
        // The discount row puts a minus sign and a space ahead of the amount.
        assertEquals("- $1.00", text(screen, R.id.discountValueTextView));
        assertEquals("$1.38", text(screen, R.id.taxValueTextView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tipsLayout).getVisibility());
        assertEquals("$2.00", text(screen, R.id.tipsValueTextView));
        assertEquals("$21.13", text(screen, R.id.totalValueTextView));
        RecyclerView products = details.findViewById(R.id.contentListRecyclerView);
        assertEquals("2 x Cheeseburger", text(row(products, 0), R.id.productNameTextView));
        assertEquals("Bacon, Cheddar, No onions", text(row(products, 0), R.id.productChoicesTextView));
        assertEquals("$16.00", text(row(products, 0), R.id.productCostTextView));
        // shownList waits until the adapter reports exactly this many items and the last one has a
        // bound holder. Otherwise row() could return null for a list still loading.
        RecyclerView fees = shownList(details, R.id.recyclerViewActiveTax, 1);
        assertEquals("Service fee", text(row(fees, 0), R.id.taxNameTextView));
        RecyclerView actions = shownList(details, R.id.actionsListRecyclerView, 2);
        assertEquals("Order again", text(row(actions, 0), R.id.actionNameTextView));
        assertEquals("Save as favorite", text(row(actions, 1), R.id.actionNameTextView));
    }

    @Test
    public void orderAgainMakesAnElvetroBasketOfTheOrderAndOpensIt() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        // Position 0 in the actions list is Order again.
        row(shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        // started polls until the details screen has started something, and returns that intent.
        Intent basket = started(details);
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        assertEquals("1001", basket.getStringExtra("storeId"));
        assertEquals("Main Street", ((Store) basket.getSerializableExtra("store")).getName());
        // Before the tap the stub holds no baskets, so the first value is the basket this tap
        // made.
        JsonObject made = server.ordering.baskets.values().iterator().next();
        assertEquals("elvetro", made.get("deliveryMode").getAsString());
        assertEquals(2, made.getAsJsonArray("products").size());
        // The app stores the new basket's id under "BasketID", and it must match the id the stub
        // gave the basket.
        assertEquals(made.get("id").getAsString(), new PreferencesManager(details).getStringValue("BasketID"));
    }

    @Test
    public void orderAgainAtARestaurantWithoutElvetroKeepsTheOrdersMode() throws Exception {
        signIn();
        // Position 0 is the order from store 1002, with one product. Its mode stays "delivery" in
        // the new basket rather than becoming "elvetro".
        OrderDetailsActivity details = openOrderDetails(2, 0, 1);
        row(shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        assertEquals("1002", started(details).getStringExtra("storeId"));
        assertEquals("delivery", server.ordering.baskets.values().iterator().next().get("deliveryMode").getAsString());
    }

    @Test
    public void aRefusedOrderAgainShowsItsMessage() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        // Emptying the loyalty stub's tokens makes the session's token unknown, so the next
        // authorized call is refused.
        server.loyalty.accessTokens.clear();
        row(shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        // The refusal message reaches the user as a toast, and waitFor polls until it appears.
        waitFor(() -> "The auth token is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.ordering.baskets.isEmpty());
    }

    /** After a favourite whose basket was refused, Order again (signed in anew) opens the basket and saves no favourite. */
    @Test
    public void orderAgainAfterARefusedFavouriteOpensTheBasket() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        server.loyalty.accessTokens.clear();
        // Position 1 is Save as favorite, and it is tapped here while the token is refused.
        row(shownList(details, R.id.actionsListRecyclerView, 2), 1).performClick();
        ((EditText) details.findViewById(R.id.favoriteAlertEditText)).setText("Friday lunch");
        details.findViewById(R.id.favoriteAlertApplyTextView).performClick();
        waitFor(() -> "The auth token is not valid".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in again issues a fresh token, so the following Order again is accepted.
        signIn();
        row(shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        assertEquals(BasketActivity.class.getName(), started(details).getComponent().getClassName());
        // Neither the refused favourite nor the later basket left a favourite at the stub.
        assertTrue(server.ordering.faves.isEmpty());
    }

    @Test
    public void saveFavouriteRefusesAnEmptyNameThenSavesTheNamedOne() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        row(shownList(details, R.id.actionsListRecyclerView, 2), 1).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.favoriteAlertLayout).getVisibility());
        // Applying with the name field empty gives a toast, and nothing reaches the stub.
        details.findViewById(R.id.favoriteAlertApplyTextView).performClick();
        assertEquals(details.getString(R.string.order_detail_favorite_empty_alert_text), ShadowToast.getTextOfLatestToast());
        assertTrue(server.ordering.faves.isEmpty());

        // The action is tapped again before typing, so the alert is showing when the name is
        // applied.
        row(shownList(details, R.id.actionsListRecyclerView, 2), 1).performClick();
        ((EditText) details.findViewById(R.id.favoriteAlertEditText)).setText("Friday lunch");
        details.findViewById(R.id.favoriteAlertApplyTextView).performClick();
        View saved = details.findViewById(R.id.savedFavAlertLayout);
        // saved is captured by the lambda, and the check waits for the asynchronous save to show
        // its alert.
        waitFor(() -> saved.getVisibility() == View.VISIBLE);
        // The stub keys favourites by the signed-in account's e-mail, and the first one saved is
        // at index 0.
        assertEquals("Friday lunch", server.ordering.faves.get("pat.lee@example.com").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void storeInfoOpensWithTheStore() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrderDetails(2, 1, 2);
        details.findViewById(R.id.storeNameLayout).performClick();
        Intent info = started(details);
        assertEquals(StoreInfoActivity.class.getName(), info.getComponent().getClassName());
        // The started intent is used to build the store info screen, which shows that the Store it
        // carries is enough to render the text.
        StoreInfoActivity screen = Robolectric.buildActivity(StoreInfoActivity.class, info).setup().get();
        assertTrue(text(screen.getWindow().getDecorView(), R.id.storeInfoTextView).startsWith("Main Street\n12 Main Street"));
        // The text ends with the store number that matched storeId "1001" in the Order again test.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.storeInfoTextView).endsWith("Store #1001"));
    }
}
