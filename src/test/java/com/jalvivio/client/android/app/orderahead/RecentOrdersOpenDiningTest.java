/*
 * Checks the recent-orders screen against the "od" provider of the stub server, which answers an
 * orders call only with an authorization grant. The app gets that grant by posting the loyalty
 * access token and email to auth. Each test signs in, then lists orders, breaks the token first,
 * or taps a row.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivio.client.android.api.Store;
import com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recent orders in the opendining configuration: through the authorization grant. */
@RunWith(RobolectricTestRunner.class)
public class RecentOrdersOpenDiningTest extends OrderScreens {
    @Test
    public void listsTheAccountsOpenDiningOrdersAfterTheGrant() throws Exception {
        signIn();
        RecentOrdersActivity recent = openRecentOrders();
        RecyclerView list = shownList(recent, R.id.recentOrderRecyclerView, 1);
        assertEquals("MAIN STREET", text(row(list, 0), R.id.storeNameTextView));
        assertEquals("Dec 02, 01:05 PM", text(row(list, 0), R.id.itemDateTextView));
        assertEquals("$12.73", text(row(list, 0), R.id.itemPriceTextView));
    }

    @Test
    public void aRefusedGrantRenewsTheTokensThenAsksAgain() throws Exception {
        signIn();
        // Only the access token leaves the loyalty map, so its refresh token stays live. The grant
        // request is refused with 401, but a refresh_token grant can still issue a new pair.
        String expired = AppUtil.sPxAPI.getTokenInfo().getAccessToken();
        server.loyalty.accessTokens.remove(expired);
        RecentOrdersActivity recent = openRecentOrders();
        shownList(recent, R.id.recentOrderRecyclerView, 1);
        // A changed token shows the list was reached through renewal, not with the dropped token.
        assertNotEquals(expired, AppUtil.sPxAPI.getTokenInfo().getAccessToken());
    }

    @Test
    public void tappingAnOrderGrantsThenOpensItsDetailsWithTheStore() throws Exception {
        signIn();
        Intent details = tapRecentOrder(1, 0);
        assertEquals("8001", details.getStringExtra("orderId"));
        assertEquals("Main Street", ((Store) details.getSerializableExtra("store")).getName());
    }
}
