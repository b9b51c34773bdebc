/*
 * Robolectric tests of the location-tracking trip that the checkout and the order-placed screen
 * start for an order placed in the tracking delivery mode. Before each test the SDK's
 * LocationWatcher singleton is reset by reflection and GPS is enabled. placeElvetroOrder signs in,
 * reorders a past order, pays by cash and places it, and the tests then wait on the stub's seeded
 * JSON (trips, tracking ids, events), on default shared preferences and on posted notifications.
 * Fixes delivered through TrackingTestBase drive approach and arrival, while cancellation, an
 * unknown site and a late permission grant are checked through the trip's status and order id.
 */
package com.jalvivio.client.android.app.orderahead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.elvetro.sdk.TrackingTestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvivio.client.android.app.HomeTestSupport;
import com.jalvivio.client.android.app.orderahead.activity.BasketActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderDetailsActivity;
import com.jalvivio.client.android.app.orderahead.activity.OrderPlacedActivity;
import com.jalvivio.client.android.app.orderahead.activity.PlaceOrderActivity;
import com.jalvivio.client.android.app.orderahead.api.model.SubmitOrder;
import com.jalvivio.client.android.app.orderahead.helper.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The location SDK's jobs as the checkout and the order-placed screen run them, against the stubs. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTrackingTest extends PlaceOrderTestSupport {
    Application app;

    @Before
    public void elvetroPickup() throws Exception {
        // The watcher is a static singleton, so without clearing its instance field the tracking
        // state of one test would carry into the next.
        Field instance = Class.forName("com.elvetro.sdk.LocationWatcher").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // GPS is enabled so that the SDK's location requests find a provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    JsonObject elvetro() {
        // The stub keeps its tracking state under this key of its seed JSON, and tests read and
        // change it in place.
        return server.seed.getAsJsonObject("elvetro");
    }

    JsonArray trips() {
        return elvetro().getAsJsonArray("trips");
    }

    /**
     * Signed in, recent orders' Main Street order, Order again (an elvetro basket: the store supports it), Cash, Place
     * Order: gives the checkout (left open under the order-placed screen).
     */
    PlaceOrderActivity placeElvetroOrder(boolean permitted) throws Exception {
        // Without this grant the app has to ask for permission after the order, as the last test
        // does.
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        HomeTestSupport.signIn(server);
        OrderDetailsActivity details = OrderScreens.openOrderDetails(2, 1, 2);
        // The first row of the order's actions list starts a basket from that order.
        OrderScreens.row(OrderScreens.shownList(details, R.id.actionsListRecyclerView, 2), 0).performClick();
        PlaceOrderActivity checkout = payBy(started(details, BasketActivity.class), "Cash");
        // The order type row shows the tracking mode before the order is placed.
        assertEquals("Elvetro", text(checkout, R.id.orderTypeValueTextView));
        checkout.findViewById(R.id.placeOrderTextView).performClick();
        return checkout;
    }

    SubmitOrder placed(PlaceOrderActivity checkout) {
        return (SubmitOrder) started(checkout, OrderPlacedActivity.class).getIntent().getSerializableExtra(OrderPlacedActivity.SUBMIT_ORDER_ARG);
    }

    void waitForTrip(String status) {
        // Holds only when exactly one trip exists with the wanted status, so a second trip keeps
        // the wait from passing.
        waitFor(() -> trips().size() == 1 && trips().get(0).getAsJsonObject().get("status").getAsString().equals(status));
    }

    @Test
    public void anElvetroOrderStartsATripToTheStoresSite() throws Exception {
        SubmitOrder order = placed(placeElvetroOrder(true));
        // The app sets curbStart in the default preferences once the trip has started, so trips
        // are read only after it.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("curbStart", false));
        JsonObject trip = trips().get(0).getAsJsonObject();
        assertEquals("olo_5501", trip.get("siteIdentifier").getAsString());
        // The trip carries the provider's order id from the SubmitOrder handed to the order-placed
        // screen.
        assertEquals(order.getOloId(), trip.get("orderId").getAsString());
        // The user is registered under the device id that pointAtStubs wrote to Settings.Secure,
        // with the signed-in user's name and phone.
        JsonObject user = elvetro().getAsJsonObject("trackingIds").getAsJsonObject("a1b2c3d4e5f60718").getAsJsonObject("userInfo");
        assertEquals("Pat Lee 2175550199", user.get("fullName").getAsString() + " " + user.get("phone").getAsString());
        waitFor(() -> watcherHasTrackingLocations() && elvetro().getAsJsonArray("events").size() > 0);
        assertEquals("location_connection_failure", elvetro().getAsJsonArray("events").get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void approachAndArrivalNotifyAndTheTripIsCompleted() throws Exception {
        placed(placeElvetroOrder(true));
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("curbStart", false));
        // The first fix brings the Approach notification; the second, delivered after it, brings
        // Arrive and completes the trip.
        TrackingTestBase.deliverFix(39.8035, -89.6440);
        waitFor(() -> titles().contains("Approach"));
        TrackingTestBase.deliverFix(39.7993, -89.6440);
        waitForTrip("completed");
        // titles() is sorted, so this check does not depend on the order the notifications were
        // posted.
        assertEquals(List.of("Approach", "Arrive"), titles());
    }

    @Test
    public void cancellingTheOrderCancelsTheTripAndUnregistersTheDevice() throws Exception {
        OrderPlacedActivity placed = started(placeElvetroOrder(true), OrderPlacedActivity.class);
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("curbStart", false));
        // Cancel Order, then Yes in the alert: cancelling the order also cancels the trip and
        // removes the device's tracking id.
        placed.findViewById(R.id.cancelOrderLayout).performClick();
        placed.findViewById(R.id.cancelAlertYesTextView).performClick();
        waitForTrip("cancelled");
        waitFor(() -> elvetro().getAsJsonObject("trackingIds").size() == 0 && !watcherHasTrackingLocations());
    }

    @Test
    public void aStartForASiteTheStubDoesNotKnowShowsTheRefusal() throws Exception {
        // With the stub's site prefix changed, the store's site is unknown to the stub, so the
        // trip start is refused.
        elvetro().addProperty("sitePrefix", "closed");
        placed(placeElvetroOrder(true));
        waitFor(() -> "Failure in Start Trip to site due to: SITE_NOT_FOUND".equals(toast()));
        // The refused start leaves no trip in the stub.
        assertEquals(0, trips().size());
    }

    @Test
    public void aPermissionGrantedOnlyAfterTheOrderStartsTheTripUnderTheOrderIdItIsCancelledWith() throws Exception {
        PlaceOrderActivity checkout = placeElvetroOrder(true);
        // Denying fine location after placing stops the trip from starting at once, so the
        // checkout requests the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Waits until the ordering stub holds an order submitted in the tracking delivery mode.
        waitFor(() -> server.ordering.orders.stream().anyMatch(o -> o.get("deliveryMode").getAsString().equals("elvetro")));
        waitFor(() -> shadowOf(checkout).getLastRequestedPermission() != null);
        // Answers the checkout's request as granted for both permissions under the app's request
        // code, which lets the trip start.
        checkout.onRequestPermissionsResult(Utils.LOCATION_PERMISSION_REQUEST_CODE, shadowOf(checkout).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForTrip("active");
        JsonObject order = server.ordering.orders.get(server.ordering.orders.size() - 1);
        // On this late path the trip's order id is the stub order's id with a leading 1.
        assertEquals("1" + order.get("id").getAsString(), trips().get(0).getAsJsonObject().get("orderId").getAsString());
    }

    /** The SDK's LocationWatcher (package-private) holds the trip's tracking info. */
    static boolean watcherHasTrackingLocations() {
        try {
            // The watcher and its hasTrackingLocations are package-private, so both are reached by
            // reflection with access turned on.
            java.lang.reflect.Method getInstance = Class.forName("com.elvetro.sdk.LocationWatcher").getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object watcher = getInstance.invoke(null);
            java.lang.reflect.Method has = watcher.getClass().getDeclaredMethod("hasTrackingLocations");
            has.setAccessible(true);
            return (Boolean) has.invoke(watcher);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an AssertionError and fails the calling test.
            throw new AssertionError(e);
        }
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Collects the title of every notification the shadowed manager holds.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        Collections.sort(titles);
        return titles;
    }
}
