/*
 * Robolectric tests of the tracking SDK against the stub server from TrackingTestBase. The first
 * test drives the LocationWatcher singleton, the region notifier and the range handler directly.
 * The rest start a trip through the session API and await START_TRIP success. Then they feed
 * LocationReceiver broadcasts, beacon callbacks and main-looper time. Sent reports are counted
 * from request log lines, so those counts depend on the logging format that the logging test
 * checks.
 */
package com.elvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.util.DebugLog;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the tracking jobs rest on: report building, the receiver's dispatch, beacon ranging, request logging, the events on the bus. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest extends TrackingTestBase {
    static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * A beacon with fixed first and second identifiers and the given minor, so tests vary only
     * id3.
     */
    static Beacon beacon(String minor) {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3(minor).build();
    }

    /**
     * Counts requests to the stub's reports URL by scanning the SDK's debug log, one per matching
     * message.
     */
    int reportsSent() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugLog.TAG)) {
            n += item.msg.contains(server.url("/elvetro/reports")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void reportHoldsTheNewestFixAndTheBeaconsOfEnteredRegionsOnly() {
        LocationWatcher watcher = LocationWatcher.getInstance();
        // A fresh watcher, reset in TrackingTestBase, has an empty history and builds no report.
        assertNull(watcher.buildReport());

        watcher.addLocationToHistory(fix(39.70, -89.60));
        watcher.addLocationToHistory(fix(39.71, -89.61));
        ADData report = watcher.buildReport();
        // Two fixes go in but the report keeps one, the later one at 39.71.
        assertEquals(1, report.locations.size());
        assertEquals(39.71, report.locations.get(0).latitude, 1e-9);
        // Before any region entry beacons is null, not empty; the other fields come from the
        // package and the stub's usage token.
        assertNull(report.beacons);
        assertEquals(app.getPackageName(), report.appPackageName);
        assertEquals("stub-usage-token", report.subscription);

        Region entered = new Region("com.elvetro:" + SITE, Collections.<Identifier>emptyList());
        Region other = new Region("com.elvetro:olo_5502", Collections.<Identifier>emptyList());
        RegionNotifier notifier = new RegionNotifier(watcher, BeaconManager.getInstanceForApplication(app));
        notifier.didEnterRegion(entered);
        // Entering a region without any ranging turns beacons from null into an empty list.
        assertEquals(0, watcher.buildReport().beacons.size());
        BeaconRangeHandler ranging = new BeaconRangeHandler(watcher);
        ranging.didRangeBeaconsInRegion(Collections.singletonList(beacon("5501")), entered);
        // A beacon ranged in a region that was never entered is dropped, leaving only 5501.
        ranging.didRangeBeaconsInRegion(Collections.singletonList(beacon("5502")), other);
        List<LocationReport.BeaconIds> beacons = watcher.buildReport().beacons;
        assertEquals(1, beacons.size());
        assertEquals("enter", beacons.get(0).event);
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", beacons.get(0).id[0]);
        // The major "1" and minor "5501" come back as numbers, while the first identifier stays
        // text.
        assertEquals(1, beacons.get(0).id[1]);
        assertEquals(5501, beacons.get(0).id[2]);

        notifier.didExitRegion(entered);
        assertNull(watcher.buildReport().beacons);
    }

    @Test
    public void receiverFetchesOnTrackingLocsReportsFixesGeofencesBeaconsAndLatestButNotActivities() throws Exception {
        startTracking(SITE, "9101");
        await(Type.START_TRIP, Status.SUCCESS);
        settle();
        assertTrue(LocationWatcher.getInstance().hasTrackingLocations());
        Intent receiver = new Intent(app, LocationReceiver.class);

        app.sendBroadcast(new Intent(receiver).putExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT", true));
        settle();
        // A latest-report broadcast before any fix reaches the receiver sends no report.
        assertEquals(0, reportsSent());

        deliverFix(39.7610, -89.6820);
        settle();
        assertEquals(1, reportsSent());

        app.sendBroadcast(new Intent(receiver).putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90), 1L, 1L)));
        settle();
        // An activity-recognition result sends no report.
        assertEquals(1, reportsSent());

        app.sendBroadcast(new Intent(receiver).putExtra("com.elvetro.EXTRA_GEO_FENCE", true)
                .putExtra("com.google.android.location.intent.extra.transition", 2)
                .putExtra("com.google.android.location.intent.extra.triggering_location", fix(39.8035, -89.6440)));
        await(Type.APPROACHING_SITE, Status.TRUE);
        // The geofence broadcast with transition 2 and a triggering location yields
        // APPROACHING_SITE true, and that triggering fix becomes the newest history entry.
        assertEquals(39.8035, LocationWatcher.getInstance().getLocationHistory().get(0).latitude, 1e-9);

        app.sendBroadcast(new Intent(receiver).putExtra("com.elvetro.EXTRA_BLE", true));
        app.sendBroadcast(new Intent(receiver).putExtra("com.elvetro.SEND_LATEST_LOCATION_REPORT", true));
        settle();
        // From one to four: the geofence, BLE and latest-report broadcasts sent three reports
        // between them.
        assertEquals(4, reportsSent());
    }

    @Test
    public void eventsReachOnlyTheirTypeOnTheMainThreadAfterTheAnswerAndOncePerStatusChange() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        // Records which thread delivers the register event, checked against the main looper's
        // thread below.
        session().getEventBus().getObservable(Path.USER, Type.REGISTER_TRACKING_ID).subscribe(e -> threads.add(Thread.currentThread()));
        startTracking(SITE, "9102");
        // Nothing arrives synchronously; events come only once the main looper runs.
        assertTrue(events.isEmpty());
        await(Type.START_TRIP, Status.SUCCESS);
        settle();
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        // Only register and start-trip events came so far, though approaching and arrived were
        // subscribed too.
        for (Event e : events) {
            assertTrue(e.type == Type.REGISTER_TRACKING_ID || e.type == Type.START_TRIP);
        }

        deliverFix(39.8035, -89.6440);
        await(Type.APPROACHING_SITE, Status.TRUE);
        // A second nearby fix leaves the status as it was, so exactly one APPROACHING_SITE event
        // is counted.
        deliverFix(39.8030, -89.6440);
        settle();
        int approaching = 0;
        for (Event e : events) {
            approaching += e.type == Type.APPROACHING_SITE ? 1 : 0;
        }
        assertEquals(1, approaching);
    }

    /** Ranged beacons of an entered region reach the stub three seconds after the entry; the exit drops them. */
    @Test
    public void rangedBeaconsReachTheStubThreeSecondsAfterRegionEntryAndExitDropsThem() throws Exception {
        startTracking(SITE, "9103");
        await(Type.START_TRIP, Status.SUCCESS);
        settle();
        LocationWatcher watcher = LocationWatcher.getInstance();
        Region region = new Region("com.elvetro:" + SITE, Arrays.asList(Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"),
                Identifier.parse("1"), Identifier.parse("5501")));
        RegionNotifier notifier = new RegionNotifier(watcher, BeaconManager.getInstanceForApplication(app));
        notifier.didEnterRegion(region);
        new BeaconRangeHandler(watcher).didRangeBeaconsInRegion(Collections.singletonList(beacon("5501")), region);
        // At 2.9 s after entry the stub's first trip still reads in_transit; the arrival waits for
        // the full three seconds.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        settle();
        assertEquals("in_transit", trips().get(0).getAsJsonObject().get("userStatus").getAsString());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The remaining 100 ms reaches 3 s, and ARRIVED_AT_SITE true follows.
        await(Type.ARRIVED_AT_SITE, Status.TRUE);
        notifier.didExitRegion(region);
        // No fix was delivered in this test, so once the exit drops the beacons the report is
        // null.
        assertNull(watcher.buildReport());
    }

    @Test
    public void everyRequestIsLoggedWithUrlHeadersMethodAndBody() throws Exception {
        startTracking(SITE, "9104");
        await(Type.START_TRIP, Status.SUCCESS);
        settle();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugLog.TAG)) {
            log.append(item.msg);
        }
        for (String path : new String[]{"register", "trips/start", "tracking-info", "events"}) {
            // Each stub path must be logged as its full URL followed by a space, so a longer URL
            // cannot match.
            assertTrue(path, log.toString().contains("RequestInterceptor: URL: " + server.url("/elvetro/" + path) + " "));
        }
        // Header, method and body sit in one message in this fixed layout, with a JSON body that
        // carries the order id.
        assertTrue(log.toString().contains("Header: X-Usage-Token: stub-usage-token\n Method: POST \nBody: {"));
        assertTrue(log.toString().contains("\"orderId\":\"9104\""));
    }

    @Test
    public void aFailedRequestAnswersNetworkError() throws Exception {
        // Stopping the stub first makes the register request fail; record is called directly since
        // startTracking is not used.
        server.stop();
        record(Type.REGISTER_TRACKING_ID);
        session().registerTrackingIdentifier("a1b2c3d4e5f60718");
        assertSame(CSErrorCode.NETWORK_ERROR, await(Type.REGISTER_TRACKING_ID, Status.FAILURE).object);
    }
}
