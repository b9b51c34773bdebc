/*
 * Shared setup for the tracking tests. Before each test it clears the LocationWatcher singleton,
 * starts a stub server, points the SDK at it and fixes the device id. Tests start a trip through
 * startTracking, which subscribes the events list first. They then poll with await or settle,
 * which run the Robolectric main looper so the SDK's callbacks and events are delivered.
 */
package com.elvetro.sdk;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

/** The tracking stub in-process and the SDK pointed at it. */
public abstract class TrackingTestBase {
    static final String SITE = "olo_5501";
    StubServer server;
    Application app;
    final List<Event> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clears the private static singleton by reflection so no fix, region or beacon leaks from
        // an earlier test.
        Field instance = LocationWatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = StubServer.start(0);
        // Points the SDK's base URL at this test's stub.
        TrackingApi.baseUrl = server.url("/elvetro/");
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, which startTracking reads back as the tracking identifier.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    CSUserSession session() {
        return CSUserSession.getInstance();
    }

    JsonObject stub() {
        return server.seed.getAsJsonObject("elvetro");
    }

    JsonArray trips() {
        return stub().getAsJsonArray("trips");
    }

    void record(Type type) {
        session().getEventBus().getObservable(Path.USER, type).subscribe(events::add);
    }

    /** A trip started through the SDK's public API (register, then start), its events recorded. */
    void startTracking(String siteIdentifier, String orderId) {
        // Subscribes before the calls so an early event cannot be missed.
        for (Type type : new Type[]{Type.REGISTER_TRACKING_ID, Type.START_TRIP, Type.APPROACHING_SITE, Type.ARRIVED_AT_SITE}) {
            record(type);
        }
        session().registerTrackingIdentifier(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        session().startTripToSiteWithIdentifier(siteIdentifier, orderId);
    }

    /** Idles the main looper until an event of type and status came (failing after 5 s); returns it. */
    Event await(Type type, Status status) throws InterruptedException {
        // 500 rounds of a looper idle and a 10 ms sleep give about 5 s.
        for (int i = 0; i < 500; i++) {
            // Scans a copy, so an event added during the scan cannot break the iteration.
            for (Event e : new ArrayList<>(events)) {
                if (e.type == type && e.status == status) {
                    return e;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The failure message lists every event seen as type/status/object, to show what came
        // instead.
        StringBuilder seen = new StringBuilder();
        for (Event e : events) {
            seen.append(" ").append(e.type).append("/").append(e.status).append("/").append(e.object);
        }
        throw new AssertionError("no " + type + " " + status + ", only" + seen);
    }

    /** Idles the main looper for a while, letting the SDK's calls finish. */
    void settle() throws InterruptedException {
        // 30 rounds of an idle and a 10 ms sleep give the SDK about 300 ms.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A fused location result at lat, lng, as Play services broadcasts it. */
    public static void deliverFix(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time, unlike the bare fixes in TrackingRulesTest.
        location.setTime(System.currentTimeMillis());
        app.sendBroadcast(new Intent(app, LocationReceiver.class).putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
    }
}
