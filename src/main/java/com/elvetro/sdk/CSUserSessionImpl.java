/*
 * Turns each public session call into a TrackingApi POST whose answer, delivered on the main
 * thread, may update the session's state and then posts an Event on the bus. The body helper
 * builds every request map from the current tracking id and package name, so calls name the user
 * only once an id is set. The sites map is rebuilt from fetched tracking locations and updated
 * from report answers, and each status change in a report answer becomes site events.
 */
package com.elvetro.sdk;

import android.content.Context;
import android.location.Location;

import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Path;
import com.elvetro.sdk.event.Status;
import com.elvetro.sdk.event.Type;
import com.elvetro.sdk.model.CSUserInfo;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The session's state (context, tracking id, last location, the sites of the user's trips) and its server calls. */
public class CSUserSessionImpl extends CSUserSession {
    /**
     * Static so getContext works without an instance, as LocationSettings needs; each new session
     * overwrites it.
     */
    private static Context context;

    private final String subscription;
    private final EventBus eventBus = new EventBus();
    /**
     * Insertion order is the order getSitesToNotifyMonitoringSessionUserOfArrival returns sites
     * in.
     */
    private final Map<String, CSSite> sites = new LinkedHashMap<>();
    private String trackingIdentifier;
    private CSUserInfo userInfo;
    private Location location;

    CSUserSessionImpl(Context context, String subscription) {
        CSUserSessionImpl.context = context;
        this.subscription = subscription;
    }

    /** The app's context the session was started with. */
    public static Context getContext() {
        return context;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public String getTrackingIdentifier() {
        return trackingIdentifier;
    }

    @Override
    public List<CSSite> getSitesToNotifyMonitoringSessionUserOfArrival() {
        // A new list each call, so callers can change it without touching the map; a site with a
        // null status is included too, since only IN_TRANSIT is skipped.
        List<CSSite> notify = new ArrayList<>();
        for (CSSite site : sites.values()) {
            if (!CSSite.IN_TRANSIT.equals(site.userStatus)) {
                notify.add(site);
            }
        }
        return notify;
    }

    @Override
    public void registerTrackingIdentifier(String trackingIdentifier) {
        // Set before the call so the body helper puts the new id into the register request.
        this.trackingIdentifier = trackingIdentifier;
        call(Type.REGISTER_TRACKING_ID, "register", body(null, null), null);
        // User info given before any id existed is sent now; TrackingApi runs calls one at a time
        // in order, so it follows the register request.
        if (userInfo != null) {
            setUserInfo(userInfo);
        }
    }

    @Override
    public void unregisterTrackingIdentifier() {
        // The id is cleared and watching stopped only after the server confirms; on failure both
        // stay as they were.
        call(Type.UNREGISTER_TRACKING_ID, "unregister", body(null, null), () -> {
            trackingIdentifier = null;
            LocationWatcher.getInstance().stopWatching();
        });
    }

    @Override
    public void startTripToSiteWithIdentifier(String siteIdentifier, String orderId) {
        // After a successful start the watcher refetches tracking info so the new site gets
        // watched; START_TRIP is posted once that fetch is started, before it answers.
        call(Type.START_TRIP, "trips/start", body(siteIdentifier, orderId), () -> LocationWatcher.getInstance().fetchTrackingInfo());
    }

    @Override
    public void completeTripToSiteWithIdentifier(String siteIdentifier, String orderId) {
        // Refetching lets the completed trip's site drop out of the watched sites.
        call(Type.COMPLETE_TRIP, "trips/complete", body(siteIdentifier, orderId), () -> LocationWatcher.getInstance().fetchTrackingInfo());
    }

    @Override
    public void cancelTripToSiteWithIdentifier(String siteIdentifier, String orderId) {
        call(Type.CANCEL_TRIP, "trips/cancel", body(siteIdentifier, orderId), () -> LocationWatcher.getInstance().fetchTrackingInfo());
    }

    @Override
    public void setUserInfo(CSUserInfo userInfo) {
        this.userInfo = userInfo;
        // Without an id the info is only kept, for registerTrackingIdentifier to send; the answer
        // is ignored either way.
        if (trackingIdentifier != null) {
            Map<String, Object> body = body(null, null);
            body.put("userInfo", userInfo);
            TrackingApi.post("user-info", body, (answer, error) -> { });
        }
    }

    void setLocation(Location location) {
        this.location = location;
    }

    Location getLocation() {
        return location;
    }

    String getAppPackageName() {
        return context.getPackageName();
    }

    String getSubscription() {
        return subscription;
    }

    /** Logs a server event (eventName, with up to three details) for the tracking id. */
    void logServerEvent(String eventName, Object detail1, Object detail2, Object detail3) {
        Map<String, Object> body = body(null, null);
        body.put("event", eventName);
        // The list always has three slots; a null detail stays a null entry.
        body.put("details", Arrays.asList(detail1, detail2, detail3));
        TrackingApi.post("events", body, (answer, error) -> { });
    }

    void onEvent(CSSessionStateEvent event) {
        if (event == CSSessionStateEvent.TripsListEmpty) {
            // Only TripsListEmpty clears the sites; other events change nothing.
            sites.clear();
        }
    }

    /** Fetches the tracking info of the tracking id into the watcher (null when the server gave none). */
    void fetchTrackingInfo() {
        TrackingApi.post("tracking-info", body(null, null), (answer, error) ->
                LocationWatcher.getInstance().onTrackingInfoFetched(error == null ? TrackingApi.GSON.fromJson(answer, TrackingInfo.class) : null));
    }

    /** Keeps the sites of these tracking locations (new ones in transit) and drops the others. */
    void onTrackingLocations(List<TrackingLocation> locations) {
        // The copy lets a site still listed keep its last status: with A approaching, B in transit
        // and locations [A, C], A stays approaching, C is added in transit and B is dropped.
        Map<String, CSSite> kept = new HashMap<>(sites);
        sites.clear();
        for (TrackingLocation location : locations) {
            CSSite site = kept.get(location.csin);
            sites.put(location.csin, site != null ? site : new CSSite(location.csin, CSSite.IN_TRANSIT));
        }
    }

    /** Posts a location report; the server answers each site's user status, and each change becomes an event. */
    void postReport(ADData report) {
        // A null report posts nothing.
        if (report == null) {
            return;
        }
        TrackingApi.post("reports", report, (answer, error) -> {
            // A failed report leaves every site's status unchanged and posts no events.
            if (error != null) {
                return;
            }
            for (CSSite site : TrackingApi.GSON.fromJson(JsonParser.parseString(answer).getAsJsonObject().get("sites"), CSSite[].class)) {
                CSSite known = sites.get(site.siteIdentifier);
                // An unchanged status posts nothing; an unknown site is added and gets events even
                // if it is in transit. For example, A known as approaching and answered as arrived
                // posts ARRIVED_AT_SITE, then CAN_NOTIFY_MONITORING_USER_AT_SITE.
                if (known != null && site.userStatus.equals(known.userStatus)) {
                    continue;
                }
                sites.put(site.siteIdentifier, site);
                if (CSSite.APPROACHING.equals(site.userStatus)) {
                    post(Type.APPROACHING_SITE, Status.TRUE, site);
                } else if (CSSite.ARRIVED.equals(site.userStatus)) {
                    post(Type.ARRIVED_AT_SITE, Status.TRUE, site);
                }
                // Posted for every change, including a change back to in_transit.
                post(Type.CAN_NOTIFY_MONITORING_USER_AT_SITE, Status.TRUE, site);
            }
        });
    }

    private Map<String, Object> body(String siteIdentifier, String orderId) {
        Map<String, Object> body = new HashMap<>();
        // Null values stay in the map; Gson's default settings drop them from the JSON.
        body.put("trackingIdentifier", trackingIdentifier);
        body.put("appPackageName", getAppPackageName());
        body.put("siteIdentifier", siteIdentifier);
        body.put("orderId", orderId);
        return body;
    }

    /** Calls the server; on success runs then and posts type SUCCESS, else posts type FAILURE with the error code. */
    private void call(final Type type, String path, Map<String, Object> body, final Runnable then) {
        TrackingApi.post(path, body, (answer, error) -> {
            // then runs before the event, so SUCCESS observers already see its effect, such as a
            // cleared tracking id.
            if (error == null && then != null) {
                then.run();
            }
            // The event's object is the CSErrorCode, or null on success.
            post(type, error == null ? Status.SUCCESS : Status.FAILURE, error);
        });
    }

    private void post(Type type, Status status, Object object) {
        eventBus.post(new Event(Path.USER, type, status, object));
    }
}
