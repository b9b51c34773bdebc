/*
 * Drives the recent-orders screen against the "olo" provider of the stub server, whose
 * recentorders call names the user by the loyalty access token in its path. The tests cover a full
 * list, an empty one, a refused token, a tap that opens details and saves the store, and a tap
 * whose store lookup fails.
 */
package com.jalvivio.client.android.app.orderahead;

import static com.jalvivio.client.android.app.orderahead.BasketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.orderahead.helper.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recent orders in the olo configuration. */
@RunWith(RobolectricTestRunner.class)
public class RecentOrdersTest extends OrderScreens {
    @Test
    public void listsTheAccountsOloOrdersNewestFirst() throws Exception {
        signIn();
        RecentOrdersActivity recent = openRecentOrders();
        // The stub's recent() sorts the account's olo orders by their placed text, newest first,
        // and date-times written in one ISO shape sort by time that way, so LAKESIDE comes before
        // MAIN STREET.
        RecyclerView list = shownList(recent, R.id.recentOrderRecyclerView, 2);
        assertEquals("LAKESIDE", text(row(list, 0), R.id.storeNameTextView));
        assertEquals("December 05, 06:10 PM", text(row(list, 0), R.id.itemDateTextView));
        assertEquals("$16.50", text(row(list, 0), R.id.itemPriceTextView));
        assertEquals("MAIN STREET", text(row(list, 1), R.id.storeNameTextView));
        assertEquals("$21.13", text(row(list, 1), R.id.itemPriceTextView));
        assertEquals(View.GONE, recent.findViewById(R.id.noRecentOrderFoundTextView).getVisibility());
    }

    @Test
    public void showsTheNoOrdersTextWhenTheAccountHasNone() throws Exception {
        signIn();
        // With the stub's order list emptied, recentorders answers an empty orders array.
        server.ordering.orders.clear();
        RecentOrdersActivity recent = openRecentOrders();
        View none = recent.findViewById(R.id.noRecentOrderFoundTextView);
        // The text only appears once the answer has arrived, so the test waits for it instead of
        // checking at once.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, recent.findViewById(R.id.recentOrderRecyclerView).getVisibility());
    }

    @Test
    public void showsTheMessageOfAnErrorAnswer() throws Exception {
        signIn();
        // With no access token known, oloUser answers 401 carrying exactly the message the toast
        // must show.
        server.loyalty.accessTokens.clear();
        openRecentOrders();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The auth token is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnOrderSavesItsRestaurantAndStoreAndOpensItsDetails() throws Exception {
        signIn();
        Intent details = tapRecentOrder(2, 0);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7002", details.getStringExtra("orderId"));
        assertEquals("Lakeside", ((Store) details.getSerializableExtra("store")).getName());
        // For olo, orderJson sets vendorId to the seed store's own id, so 1002 is Lakeside's id.
        assertEquals(1002, details.getIntExtra("vendorId", 0));
        // Reading the preferences back from the application checks what the tap saved, apart from
        // what the intent carried.
        PreferencesManager prefs = new PreferencesManager(RuntimeEnvironment.getApplication());
        assertEquals("1002", prefs.getStringValue("StoreId"));
        assertTrue(prefs.getStringValue("StoreObject").contains("Lakeside"));
        assertTrue(prefs.getStringValue("RestaurantObject").contains("\"id\":\"1002\""));
    }

    /** A store lookup the loyalty service refuses (Lakeside's code no longer known) opens no details with a missing store. */
    @Test
    public void aRefusedStoreLookupOpensNoDetails() throws Exception {
        signIn();
        RecentOrdersActivity recent = openRecentOrders();
        RecyclerView list = shownList(recent, R.id.recentOrderRecyclerView, 2);
        // Lakeside's code changes only after the list has loaded, so the row keeps the old code.
        // The store lookup the tap makes by that code then matches no seed store, and
        // OrderingService.store answers 404.
        server.seed.getAsJsonArray("stores").get(1).getAsJsonObject().addProperty("code", "999");
        row(list, 0).findViewById(R.id.contentLayout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(recent).getNextStartedActivity());
        // Any dialog opened while the lookup ran must be closed again once it fails.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
