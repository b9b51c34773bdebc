package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.DebugLog;
import com.google.gson.JsonObject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The tracked pickup's jobs, through the SDK's public API as the order screens call it, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends TrackingTestBase {
    static final String BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    JsonObject trip() {
        return trips().get(0).getAsJsonObject();
    }

    void started(String orderId) throws InterruptedException {
        startTracking(SITE, orderId);
        await(Type.REGISTER_TRACKING_ID, Status.SUCCESS);
        await(Type.START_TRIP, Status.SUCCESS);
        settle();
    }

    @Test
    public void startRegistersStartsTripFetchesTrackingInfoAndLogsNoPlayServices() throws Exception {
        started("9001");
        assertEquals(SITE, trip().get("siteIdentifier").getAsString());
        assertEquals("9001", trip().get("orderId").getAsString());
        assertEquals("Pat Lee", stub().getAsJsonObject("trackingIds").getAsJsonObject("a1b2c3d4e5f60718")
                .getAsJsonObject("userInfo").get("fullName").getAsString());
        assertTrue(LocationWatcher.getInstance().hasTrackingLocations());
        assertEquals("location_connection_failure", stub().getAsJsonArray("events").get(0).getAsJsonObject().get("event").getAsString());
    }

    @Test
    public void fixesAreReportedAndTheAnswersBringApproachThenArrivalAndTheCompletedTrip() throws Exception {
        started("9002");
        deliverFix(39.7610, -89.6820);
        settle();
        assertEquals(39.7610, LocationWatcher.getInstance().getLocationHistory().get(0).latitude, 1e-9);
        assertEquals("in_transit", trip().get("userStatus").getAsString());

        deliverFix(39.8035, -89.6440);
        assertEquals(SITE, ((CSSite) await(Type.APPROACHING_SITE, Status.TRUE).object).getSiteIdentifier());
        assertEquals(1, session().getSitesToNotifyMonitoringSessionUserOfArrival().size());

        deliverFix(39.7993, -89.6440);
        await(Type.ARRIVED_AT_SITE, Status.TRUE);
        await(Type.COMPLETE_TRIP, Status.SUCCESS);
        settle();
        assertEquals("completed", trip().get("status").getAsString());
        assertFalse(LocationWatcher.getInstance().hasTrackingLocations());
    }

    @Test
    public void rangedBeaconsReachTheStubThreeSecondsAfterRegionEntryAndExitDropsThem() throws Exception {
        started("9003");
        LocationWatcher watcher = LocationWatcher.getInstance();
        Region region = new Region("com.elvetro:" + SITE,
                Arrays.asList(Identifier.parse(BEACON_UUID), Identifier.parse("1"), Identifier.parse("5501")));
        RegionNotifier notifier = new RegionNotifier(watcher, BeaconManager.getInstanceForApplication(app));
        notifier.didEnterRegion(region);
        new BeaconRangeHandler(watcher).didRangeBeaconsInRegion(Collections.singletonList(
                new Beacon.Builder().setId1(BEACON_UUID).setId2("1").setId3("5501").build()), region);
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        settle();
        assertEquals("in_transit", trip().get("userStatus").getAsString());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        await(Type.ARRIVED_AT_SITE, Status.TRUE);
        notifier.didExitRegion(region);
        assertNull(watcher.buildReport());
    }

    @Test
    public void cancelCancelsTheTripUnregistersAndStopsWatching() throws Exception {
        started("9004");
        record(Type.CANCEL_TRIP);
        session().cancelTripToSiteWithIdentifier(SITE, "9004");
        record(Type.UNREGISTER_TRACKING_ID);
        session().unregisterTrackingIdentifier();
        await(Type.CANCEL_TRIP, Status.SUCCESS);
        await(Type.UNREGISTER_TRACKING_ID, Status.SUCCESS);
        settle();
        assertEquals("cancelled", trip().get("status").getAsString());
        assertEquals(0, stub().getAsJsonObject("trackingIds").size());
        assertFalse(LocationWatcher.getInstance().hasTrackingLocations());
        assertNull(session().getTrackingIdentifier());
    }

    @Test
    public void startToASiteTheStubDoesNotKnowFailsWithItsCode() throws Exception {
        startTracking("olo_9999", "9005");
        Event failure = await(Type.START_TRIP, Status.FAILURE);
        assertEquals("Failure in Start Trip to site due to: SITE_NOT_FOUND",
                String.format("Failure in Start Trip to site due to: %s", (CSErrorCode) failure.object));
        assertEquals(0, trips().size());
    }

    @Test
    public void everyRequestIsLoggedWithUrlHeadersMethodAndBody() throws Exception {
        started("9006");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugLog.TAG)) {
            log.append(item.msg);
        }
        for (String path : new String[]{"register", "trips/start", "user-info", "tracking-info", "events"}) {
            assertTrue(path, log.toString().contains("RequestInterceptor: URL: " + server.url("/elvetro/" + path) + " "));
        }
        assertTrue(log.toString().contains("Header: X-Usage-Token: stub-usage-token\n Method: POST \nBody: {"));
        assertTrue(log.toString().contains("\"orderId\":\"9006\""));
    }
}
