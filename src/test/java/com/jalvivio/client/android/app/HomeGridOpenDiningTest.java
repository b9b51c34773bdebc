package com.jalvivio.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalvivio.client.android.app.activity.LocationsList;
import com.jalvivio.client.android.app.orderahead.api.apiservice.ApiProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The home grid in the opendining configuration (no Olo order-ahead tiles). */
@RunWith(RobolectricTestRunner.class)
public class HomeGridOpenDiningTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeTestSupport.startServer();
        ApiProvider.setApiCurrentProvider(ApiProvider.Provider.OlO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void locationsAndRecentOrdersOpenTheOpenDiningScreens() throws Exception {
        Activity home = HomeTestSupport.launch();
        Thread.sleep(1100); // the locations tile ignores taps within a second of the grid's start
        HomeTestSupport.tap(home, "locations");
        assertEquals(LocationsList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        HomeTestSupport.tap(home, "recentorder");
        assertEquals(ApiProvider.Provider.OPENDINING, ApiProvider.getApiCurrentProvider());
        assertEquals("com.jalvivio.client.android.app.orderahead.activity.RecentOrdersActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        HomeTestSupport.tap(home, "basket");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineATapShowsTheNotConnectedToast() throws Exception {
        Activity home = HomeTestSupport.launch();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeTestSupport.tap(home, "locations");
        assertEquals(home.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
