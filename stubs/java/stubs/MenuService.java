package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the menu part of the two ordering providers (Olo behind /olo/menu/, Open Dining behind /od/menu/):
 * a store's products and a product's option groups, from the seed "menu". Olo has no conditional groups (its
 * options nest modifier groups instead), so its answer leaves the Open Dining option conditions out.
 */
public class MenuService {
    private final StubServer server;

    public MenuService(StubServer server) {
        this.server = server;
    }

    public StubServer.Service olo() {
        return call -> handle(call, false);
    }

    public StubServer.Service od() {
        return call -> handle(call, true);
    }

    private Object handle(StubServer.Call c, boolean od) throws StubServer.Failure {
        if (c.is("GET", 1)) {
            OrderingService.store(server.seed, od ? "extRef" : "id", c.path[0]);
            JsonArray products = new JsonArray();
            for (JsonElement e : server.seed.getAsJsonArray("menu")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("optiongroups");
                p.remove("pizzaGroups");
                products.add(p);
            }
            JsonObject out = new JsonObject();
            out.add("products", products);
            return out;
        }
        if (c.is("GET", 2) && c.path[0].equals("products")) {
            JsonObject p = product(server.seed, c.path[1]).deepCopy();
            JsonObject out = new JsonObject();
            out.add("optiongroups", p.has("optiongroups") ? p.get("optiongroups") : new JsonArray());
            if (!od) {
                for (JsonElement g : out.getAsJsonArray("optiongroups")) {
                    g.getAsJsonObject().remove("optionConditionsItemList");
                }
            }
            out.add("pizzaGroups", p.has("pizzaGroups") ? p.get("pizzaGroups") : new JsonObject());
            return out;
        }
        throw StubServer.Failure.of(404, "No such endpoint: " + c.method + " " + String.join("/", c.path));
    }

    /** The menu product with this id. */
    public static JsonObject product(JsonObject seed, String id) throws StubServer.Failure {
        for (JsonElement e : seed.getAsJsonArray("menu")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw StubServer.Failure.of(404, "No product " + id);
    }

    /** The option with this id anywhere in the product's groups (nested modifiers too), or null. */
    public static JsonObject option(JsonObject owner, String id) {
        if (!owner.has("optiongroups") && !owner.has("modifiers")) {
            return null;
        }
        for (JsonElement g : owner.getAsJsonArray(owner.has("optiongroups") ? "optiongroups" : "modifiers")) {
            for (JsonElement o : g.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject found = o.getAsJsonObject().get("id").getAsString().equals(id) ? o.getAsJsonObject()
                        : option(o.getAsJsonObject(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
