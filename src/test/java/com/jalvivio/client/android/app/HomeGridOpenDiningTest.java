/*
 * Robolectric tests of the home grid against a stub server started and stopped around each test.
 * Each order tile's tap must start the right activity, and an offline tap must show the
 * no-internet toast and start nothing.
 */
package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The home grid in the opendining configuration: its order tiles open the order screens, as for olo. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridOpenDiningTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOrderTilesOpenTheOrderScreens() throws Exception {
        Activity home = HomeTestSupport.launch();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        // with no basket yet, the basket tile starts an order
        String[][] pages = {{"locations", "NewOrderActivity"}, {"recentorder", "RecentOrdersActivity"},
                {"basket", "NewOrderActivity"}, {"favoriteorder", "FavoriteStoreActivity"}, {"rewards", "RewardActivity"}};
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by its own tap; the tile name serves as the assertion message.
        for (String[] page : pages) {
            HomeTestSupport.tap(home, page[0]);
            assertEquals(page[0], "com.jalvivio.client.android.app.orderahead.activity." + page[1],
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineATapShowsTheNoInternetToast() throws Exception {
        Activity home = HomeTestSupport.launch();
        // Clearing the active network makes the device look offline before the tap.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeTestSupport.tap(home, "locations");
        assertEquals(home.getString(com.jalvivio.client.android.app.orderahead.R.string.no_internet_text),
                ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the tap ended at the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
