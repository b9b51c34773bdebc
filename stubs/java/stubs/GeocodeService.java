/*
 * Answers geocode lookups only for postal codes listed in the seed and gives ZERO_RESULTS for any
 * other address, where a real geocoder resolves addresses in general; any non-empty key is
 * accepted, where a real one checks it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the geocoder the checkout asks for the country of a payment zip code (behind /geocode/):
 * GET json?address=ZIP&key=KEY answers {"status", "results":[{"address_components":[…]}]} for the postal codes of
 * the seed "postalCodes" (postal code, city, state and country components, each with its types).
 */
public class GeocodeService implements StubServer.Service {
    private final JsonObject postalCodes;

    public GeocodeService(JsonObject seed) {
        postalCodes = seed.getAsJsonObject("postalCodes");
    }

    @Override
    public Object handle(StubServer.Call c) throws StubServer.Failure {
        if (!c.is("GET", 1) || !c.path[0].equals("json")) {
            throw StubServer.Failure.of(404, "No such endpoint");
        }
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        if (c.query.getOrDefault("key", "").isEmpty()) {
            out.addProperty("status", "REQUEST_DENIED");
            throw new StubServer.Failure(403, out);
        }
        String zip = c.query.getOrDefault("address", "").trim();
        if (postalCodes.has(zip)) {
            JsonObject place = postalCodes.getAsJsonObject(zip);
            JsonArray components = new JsonArray();
            components.add(component(zip, zip, "postal_code"));
            components.add(component(place.get("city").getAsString(), place.get("city").getAsString(), "locality", "political"));
            components.add(component(place.get("state").getAsString(), place.get("state").getAsString(),
                    "administrative_area_level_1", "political"));
            components.add(component(place.get("country").getAsString(), place.get("countryCode").getAsString(), "country", "political"));
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            results.add(result);
        }
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("results", results);
        return out;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray list = new JsonArray();
        for (String type : types) {
            list.add(type);
        }
        o.add("types", list);
        return o;
    }
}
