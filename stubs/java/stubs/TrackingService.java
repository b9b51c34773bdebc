/*
 * Answers tracking calls only when a non-empty X-Usage-Token header is present (otherwise 401),
 * choosing the handler from the method and the joined path. Registrations, trips and events are
 * kept in objects the constructor places into the seed's "elvetro" object, so they can be read
 * through StubServer.seed. Trips start as "active" and "in_transit". Completing or cancelling one
 * marks the first active trip to the matching site, and to the matching order when one is given. A
 * report sets each active trip's userStatus from a matching ranged beacon first, otherwise from
 * the great-circle distance to the last location fix.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's tracking server (com.elvetro.sdk, TrackingApi), for callers with a usage token:
 * tracking ids, trips to sites, the tracking info of a tracking id's active trips, location reports, and the server
 * event log. A site is a store of the seed: its id is the seed's elvetro "sitePrefix", "_" and the store's extRef,
 * its place the store's coordinates, its beacon the seed's elvetro "beacons" entry. A report is answered with the
 * user's status at each active trip's site: "arrived" within ARRIVE_RADIUS metres of it or with its beacon ranged,
 * "approaching" within APPROACH_RADIUS, else "in_transit". State lives in the seed's "elvetro" object
 * ("trackingIds", "trips", "events").
 */
public class TrackingService implements StubServer.Service {
    static final double ARRIVE_RADIUS = 100;
    static final double APPROACH_RADIUS = 1000;

    private final JsonObject state;
    private final JsonArray stores;
    private final JsonObject trackingIds = new JsonObject();
    private final JsonArray trips = new JsonArray();
    private final JsonArray events = new JsonArray();

    TrackingService(JsonObject seed) {
        state = seed.getAsJsonObject("elvetro");
        stores = seed.getAsJsonArray("stores");
        state.add("trackingIds", trackingIds);
        state.add("trips", trips);
        state.add("events", events);
    }

    @Override
    public Object handle(StubServer.Call call) throws StubServer.Failure {
        if (call.header("X-Usage-Token") == null || call.header("X-Usage-Token").isEmpty()) {
            throw StubServer.Failure.of(401, "no usage token");
        }
        JsonObject in = call.json();
        String id = text(in, "trackingIdentifier");
        String site = text(in, "siteIdentifier");
        switch (call.method + " " + String.join("/", call.path)) {
            case "POST register":
                if (id == null) {
                    throw StubServer.Failure.of(400, "no tracking id");
                }
                trackingIds.add(id, in);
                return in;
            case "POST unregister":
                registered(id);
                return trackingIds.remove(id);
            case "POST user-info":
                registered(id).add("userInfo", in.get("userInfo"));
                return in;
            case "POST trips/start":
                registered(id);
                store(site);
                in.addProperty("status", "active");
                in.addProperty("userStatus", "in_transit");
                trips.add(in);
                return in;
            case "POST trips/complete":
                return end(id, site, text(in, "orderId"), "completed");
            case "POST trips/cancel":
                return end(id, site, text(in, "orderId"), "cancelled");
            case "POST tracking-info":
                return trackingInfo(id);
            case "POST reports":
                return report(in);
            case "POST events":
                events.add(in);
                return in;
            default:
                throw StubServer.Failure.of(404, "no such call");
        }
    }

    private JsonObject trackingInfo(String id) throws StubServer.Failure {
        registered(id);
        JsonArray locations = new JsonArray();
        for (JsonObject trip : active(id)) {
            JsonObject store = store(text(trip, "siteIdentifier"));
            JsonObject location = new JsonObject();
            location.addProperty("csin", text(trip, "siteIdentifier"));
            location.add("latitude", store.get("latitude"));
            location.add("longitude", store.get("longitude"));
            location.addProperty("innerRadius", ARRIVE_RADIUS);
            location.add("beaconIds", state.getAsJsonObject("beacons").get(text(store, "extRef")));
            locations.add(location);
        }
        JsonObject info = new JsonObject();
        info.add("trackingLocs", locations);
        info.add("flexibleDestinations", new JsonArray());
        return info;
    }

    /** Sets the status of each active trip's site from the newest fix and the beacons ranged, and answers them. */
    private JsonObject report(JsonObject report) throws StubServer.Failure {
        String id = text(report, "trackingIdentifier");
        registered(id);
        JsonArray fixes = report.has("locations") ? report.getAsJsonArray("locations") : new JsonArray();
        JsonObject fix = fixes.size() > 0 ? fixes.get(fixes.size() - 1).getAsJsonObject() : null;
        JsonArray sites = new JsonArray();
        for (JsonObject trip : active(id)) {
            JsonObject store = store(text(trip, "siteIdentifier"));
            if (ranged(report, state.getAsJsonObject("beacons").get(text(store, "extRef")))) {
                trip.addProperty("userStatus", "arrived");
            } else if (fix != null) {
                double d = metres(fix.get("latitude").getAsDouble(), fix.get("longitude").getAsDouble(),
                        store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
                trip.addProperty("userStatus", d <= ARRIVE_RADIUS ? "arrived" : d <= APPROACH_RADIUS ? "approaching" : "in_transit");
            }
            JsonObject site = new JsonObject();
            site.add("siteIdentifier", trip.get("siteIdentifier"));
            site.add("userStatus", trip.get("userStatus"));
            sites.add(site);
        }
        JsonObject answer = new JsonObject();
        answer.add("sites", sites);
        return answer;
    }

    /** True when the report holds a beacon with the site's UUID, major and minor. */
    private static boolean ranged(JsonObject report, JsonElement siteBeacon) {
        if (siteBeacon == null || !report.has("beacons")) {
            return false;
        }
        JsonArray want = siteBeacon.getAsJsonArray();
        for (JsonElement beacon : report.getAsJsonArray("beacons")) {
            JsonArray got = beacon.getAsJsonObject().getAsJsonArray("id");
            if (got.get(0).getAsString().equalsIgnoreCase(want.get(0).getAsString())
                    && got.get(1).getAsInt() == want.get(1).getAsInt() && got.get(2).getAsInt() == want.get(2).getAsInt()) {
                return true;
            }
        }
        return false;
    }

    private JsonObject end(String id, String site, String orderId, String status) throws StubServer.Failure {
        registered(id);
        for (JsonObject trip : active(id)) {
            if (trip.get("siteIdentifier").getAsString().equals(site) && (orderId == null || orderId.equals(text(trip, "orderId")))) {
                trip.addProperty("status", status);
                return trip;
            }
        }
        throw fail(404, "TRIP_NOT_FOUND", "no active trip to " + site + " for order " + orderId);
    }

    private List<JsonObject> active(String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : trips) {
            JsonObject trip = e.getAsJsonObject();
            if (id.equals(text(trip, "trackingIdentifier")) && "active".equals(text(trip, "status"))) {
                list.add(trip);
            }
        }
        return list;
    }

    private JsonObject registered(String id) throws StubServer.Failure {
        if (id == null || !trackingIds.has(id)) {
            throw fail(404, "TRACKING_ID_NOT_REGISTERED", "tracking id " + id + " is not registered");
        }
        return trackingIds.getAsJsonObject(id);
    }

    private JsonObject store(String site) throws StubServer.Failure {
        for (JsonElement e : stores) {
            JsonObject store = e.getAsJsonObject();
            if ((text(state, "sitePrefix") + "_" + text(store, "extRef")).equals(site)) {
                return store;
            }
        }
        throw fail(404, "SITE_NOT_FOUND", "no site " + site);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static StubServer.Failure fail(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new StubServer.Failure(status, body);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
