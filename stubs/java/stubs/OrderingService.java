package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the two ordering providers the app orders through: Olo (behind /olo/) and Open Dining (behind
 * /od/). Holds the orders (seed "pastOrders" and later ones), baskets, favourites and sent receipts in memory;
 * restaurants are the seed "stores". A user is the loyalty account whose live access token (LoyaltyService.accessTokens)
 * the request carries: Olo as the auth token in the path or query, Open Dining through the authorization grant
 * it issued for that token. Every amount is computed from the order's products, options, quantities, tax and tip.
 * Orders and baskets answer in the shape of the app's OrderDetails and CreateBasket (camelCase keys).
 */
public class OrderingService {
    private static final DateTimeFormatter OLO_TIME = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm");
    private static final DateTimeFormatter OD_PLACED = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter OD_READY = DateTimeFormatter.ofPattern("HH:mm a", Locale.US);
    private static final DateTimeFormatter OD_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final StubServer server;
    /** Orders in seed form: id, provider, email, storeId, deliveryMode, status, placed, readyMinutes, products… */
    public final List<JsonObject> orders = new ArrayList<>();
    public final Map<String, JsonObject> baskets = new HashMap<>();
    public final Map<String, JsonArray> faves = new HashMap<>();
    public final List<JsonObject> receipts = new ArrayList<>();
    private final Map<String, String> grants = new HashMap<>();
    /** Set, Open Dining's grant service is down: every grant is answered 503, as a real one can be. */
    public volatile boolean grantsDown;
    private int serial = 9000;

    public OrderingService(StubServer server) {
        this.server = server;
        for (JsonElement o : server.seed.getAsJsonArray("pastOrders")) {
            orders.add(o.getAsJsonObject().deepCopy());
        }
    }

    public StubServer.Service olo() {
        return call -> handle(call, false);
    }

    public StubServer.Service od() {
        return call -> handle(call, true);
    }

    private Object handle(StubServer.Call c, boolean od) throws StubServer.Failure {
        String first = c.path.length > 0 ? c.path[0] : "";
        if (first.equals("restaurants") && c.is("GET", 2)) {
            return restaurant(store(server.seed, od ? "extRef" : "id", c.path[1]), od);
        }
        if (od && first.equals("auth") && c.is("POST", 2)) {
            if (grantsDown) {
                throw StubServer.Failure.of(503, "The authorization service is unavailable");
            }
            String email = server.loyalty.accessTokens.get(c.json().has("accessToken") ? c.json().get("accessToken").getAsString() : "");
            if (email == null || !email.equalsIgnoreCase(text(c.json(), "email"))) {
                throw StubServer.Failure.of(401, "The access token is not valid");
            }
            String grant = UUID.randomUUID().toString();
            grants.put(grant, email);
            JsonObject out = new JsonObject();
            out.addProperty("authorizationGrant", grant);
            return out;
        }
        if (!od && first.equals("users") && c.path.length == 3) {
            String email = oloUser(c.path[1]);
            if (c.path[2].equals("recentorders") && c.method.equals("GET")) {
                JsonObject out = new JsonObject();
                out.add("orders", recent(email, "olo"));
                return out;
            }
            if (c.path[2].equals("faves") && c.method.equals("POST")) {
                return saveFave(c, email);
            }
        }
        if (first.equals("orders")) {
            String email = od ? odUser(c) : null;
            if (od && c.is("GET", 1)) {
                return recent(email, "od");
            }
            JsonObject order = c.path.length > 1 ? find(c.path[1], od ? "od" : "olo", email) : null;
            if (c.is("GET", 2)) {
                return orderJson(order);
            }
            if (od && c.is("POST", 3) && c.path[2].equals("receipt")) {
                String to = text(c.json(), "email");
                if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw StubServer.Failure.of(400, "The email address is not valid");
                }
                // The receipt is only recorded in receipts and no mail goes out, unlike the real
                // provider, which sends it to this address.
                JsonObject sent = new JsonObject();
                sent.addProperty("orderId", order.get("id").getAsString());
                sent.addProperty("email", to);
                receipts.add(sent);
                return sent;
            }
        }
        if (first.equals("baskets")) {
            if (!od && c.is("POST", 2) && c.path[1].equals("createfromorder")) {
                JsonObject order = find(text(c.json(), "id"), "olo", oloUser(c.query.get("authtoken")));
                if (!("ref" + order.get("id").getAsString()).equals(text(c.json(), "orderref"))) {
                    throw StubServer.Failure.of(400, "The order reference does not match the order");
                }
                return basketFromOrder(order, null);
            }
            if (od && c.is("POST", 2) && c.path[1].equals("fromorder")) {
                JsonObject order = find(text(c.json(), "orderId"), "od", odUser(c));
                return basketFromOrder(order, text(c.json(), "deliveryMode"));
            }
            if (!od && c.is("PUT", 3) && c.path[2].equals("deliverymode")) {
                JsonObject basket = basket(c.path[1]);
                String mode = text(c.json(), "deliverymode");
                JsonObject store = store(server.seed, "id", basket.get("storeId").getAsString());
                if (!mode.matches("pickup|curbside|delivery|dispatch|elvetro")
                        || mode.equals("elvetro") && !store.get("supportsElvetro").getAsBoolean()) {
                    throw StubServer.Failure.of(400, "The restaurant does not offer the delivery mode " + mode);
                }
                basket.addProperty("deliveryMode", mode);
                return basketJson(basket);
            }
        }
        Object checkoutAnswer = checkoutCall(c, od);
        if (checkoutAnswer != null) {
            return checkoutAnswer;
        }
        Object basketAnswer = basketCall(c, od);
        if (basketAnswer != null) {
            return basketAnswer;
        }
        throw StubServer.Failure.of(404, "No such endpoint: " + c.method + " " + String.join("/", c.path));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private String oloUser(String authToken) throws StubServer.Failure {
        String email = authToken == null ? null : server.loyalty.accessTokens.get(authToken);
        if (email == null) {
            throw StubServer.Failure.of(401, "The auth token is not valid");
        }
        return email;
    }

    private String odUser(StubServer.Call c) throws StubServer.Failure {
        String auth = c.header("Authorization");
        String email = auth == null ? null : grants.get(auth.replaceFirst("^Bearer ", ""));
        if (email == null) {
            throw StubServer.Failure.of(401, "The authorization grant is not valid");
        }
        return email;
    }

    /** The seed store whose key (Olo: "id", Open Dining: "extRef", its own restaurant id) is value. */
    static JsonObject store(JsonObject seed, String key, String value) throws StubServer.Failure {
        for (JsonElement s : seed.getAsJsonArray("stores")) {
            if (s.getAsJsonObject().get(key).getAsString().equals(value)) {
                return s.getAsJsonObject();
            }
        }
        throw StubServer.Failure.of(404, "No restaurant " + value);
    }

    /** A seed store as the provider's restaurant (Open Dining's id is the store's extRef). */
    private static JsonObject restaurant(JsonObject store, boolean od) {
        JsonObject out = store.deepCopy();
        if (od) {
            out.add("id", store.get("extRef"));
        }
        return out;
    }

    /** The order with this id at the provider; for a user (email non-null) only that user's. */
    private JsonObject find(String id, String provider, String email) throws StubServer.Failure {
        for (JsonObject o : orders) {
            if (o.get("id").getAsString().equals(id) && o.get("provider").getAsString().equals(provider)
                    && (email == null || o.get("email").getAsString().equalsIgnoreCase(email))) {
                return o;
            }
        }
        throw StubServer.Failure.of(404, "No order " + id);
    }

    /** The user's orders at the provider, newest first. */
    private JsonArray recent(String email, String provider) throws StubServer.Failure {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders) {
            if (o.get("provider").getAsString().equals(provider) && o.get("email").getAsString().equalsIgnoreCase(email)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> b.get("placed").getAsString().compareTo(a.get("placed").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonObject o : mine) {
            out.add(orderJson(o));
        }
        return out;
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    /**
     * A product line in the shape of the app's BasketProduct, its cost from quantity, unit cost and options; a choice
     * carries its option's id and a pizza side and doubling as the app's Choice reads them.
     */
    private static JsonObject productJson(JsonObject p, int index) {
        double each = num(p, "unitCost");
        JsonArray choices = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("options")) {
            each += num(e.getAsJsonObject(), "cost");
            JsonObject choice = new JsonObject();
            for (String key : new String[] {"id", "pizzaCustomizationSide", "doublingOption"}) {
                if (e.getAsJsonObject().has(key)) {
                    choice.add(key, e.getAsJsonObject().get(key));
                }
            }
            choice.addProperty("name", e.getAsJsonObject().get("name").getAsString());
            choice.addProperty("quantity", text(e.getAsJsonObject(), "quantity"));
            choices.add(choice);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", index + 1);
        out.addProperty("itemId", "line-" + (index + 1));
        out.addProperty("productId", text(p, "productId"));
        out.addProperty("name", p.get("name").getAsString());
        out.addProperty("quantity", p.get("quantity").getAsLong());
        out.addProperty("totalCost", money(each * p.get("quantity").getAsLong()));
        out.addProperty("specialInstructions", text(p, "specialInstructions"));
        out.addProperty("recipient", text(p, "recipient"));
        out.add("choices", choices);
        return out;
    }

    private static double subtotal(JsonArray products) {
        double sum = 0;
        for (JsonElement p : products) {
            sum += Double.parseDouble(p.getAsJsonObject().get("totalCost").getAsString());
        }
        return sum;
    }

    /** An order in the shape of the app's OrderDetails, every amount computed, times in the provider's format. */
    private JsonObject orderJson(JsonObject o) throws StubServer.Failure {
        boolean od = o.get("provider").getAsString().equals("od");
        JsonObject store = store(server.seed, "id", o.get("storeId").getAsString());
        JsonArray products = new JsonArray();
        for (int i = 0; i < o.getAsJsonArray("products").size(); i++) {
            products.add(productJson(o.getAsJsonArray("products").get(i).getAsJsonObject(), i));
        }
        double subtotal = subtotal(products);
        double discount = num(o, "couponDiscount");
        double handoff = num(o, "deliveryCharge");
        // One tax rate from the seed applies to every store, whereas real sales tax depends on the
        // store's location.
        double tax = Math.round((subtotal - discount) * server.seed.get("orderTaxRate").getAsDouble() * 100) / 100.0;
        double fees = 0;
        JsonArray totalFees = o.has("fees") ? o.getAsJsonArray("fees") : new JsonArray();
        for (JsonElement f : totalFees) {
            fees += num(f.getAsJsonObject(), "amount");
        }
        LocalDateTime placed = LocalDateTime.parse(o.get("placed").getAsString());
        LocalDateTime ready = placed.plusMinutes(o.get("readyMinutes").getAsLong());
        JsonObject out = new JsonObject();
        String id = o.get("id").getAsString();
        out.addProperty("id", id);
        out.addProperty(od ? "odId" : "oloId", (od ? "" : "1") + id);
        out.addProperty("orderRef", "ref" + id);
        // Olo's ext ref is the loyalty store code; Open Dining's restaurant id is the loyalty store's external number.
        out.addProperty("vendorId", store.get(od ? "extRef" : "id").getAsString());
        out.addProperty("vendorName", store.get("name").getAsString());
        out.addProperty("vendorExtRef", store.get(od ? "extRef" : "code").getAsString());
        out.addProperty("status", o.get("status").getAsString());
        out.addProperty("deliveryMode", o.get("deliveryMode").getAsString());
        out.addProperty("timePlaced", (od ? OD_PLACED : OLO_TIME).format(placed));
        out.addProperty("readyTime", (od ? OD_READY : OLO_TIME).format(ready));
        out.addProperty("subTotal", money(subtotal));
        out.addProperty("salesTax", money(tax));
        out.addProperty("total", money(subtotal - discount + tax + num(o, "tip") + fees + handoff));
        out.addProperty(od ? "odTip" : "tip", num(o, "tip"));
        if (od) {
            out.addProperty("orderDate", OD_DATE.format(placed));
            out.addProperty("asapLeadTime", o.get("readyMinutes").getAsString());
            out.addProperty("deliveryFee", String.valueOf(Math.round(handoff)));
            JsonArray coupons = new JsonArray();
            if (discount > 0) {
                JsonObject coupon = new JsonObject();
                coupon.addProperty("discount", discount);
                coupons.add(coupon);
            }
            out.add("coupons", coupons);
            out.add("fieldODS", o.has("fields") ? o.get("fields") : new JsonArray());
        } else {
            out.addProperty("discount", money(discount));
            out.addProperty("customerHandOffCharge", money(handoff));
            out.add("totalFees", totalFees);
        }
        out.addProperty("feedbackGiven", o.has("feedbackGiven") && o.get("feedbackGiven").getAsBoolean());
        if (o.has("address")) {
            JsonObject a = o.getAsJsonObject("address");
            out.addProperty("deliveryStreetaddress", text(a, "street"));
            out.addProperty("deliveryBuilding", text(a, "building"));
            out.addProperty("deliveryCity", text(a, "city"));
            out.addProperty("deliveryZipcode", text(a, "zip"));
            out.addProperty("deliverySpecialinstructions", text(a, "instructions"));
        }
        out.add("products", products);
        return out;
    }

    private JsonObject basket(String id) throws StubServer.Failure {
        JsonObject b = baskets.get(id);
        if (b == null) {
            throw StubServer.Failure.of(404, "No basket " + id);
        }
        return b;
    }

    /** A new basket at the order's store holding the order's products (Open Dining: with its own order number). */
    private JsonObject basketFromOrder(JsonObject order, String deliveryMode) throws StubServer.Failure {
        JsonObject b = new JsonObject();
        b.addProperty("id", UUID.randomUUID().toString());
        if (order.get("provider").getAsString().equals("od")) {
            b.addProperty("posOrderId", String.valueOf(++serial));
        }
        b.addProperty("provider", order.get("provider").getAsString());
        b.addProperty("email", order.get("email").getAsString());
        b.addProperty("storeId", order.get("storeId").getAsString());
        b.addProperty("deliveryMode", deliveryMode == null || deliveryMode.isEmpty()
                ? order.get("deliveryMode").getAsString() : deliveryMode);
        b.add("products", order.getAsJsonArray("products").deepCopy());
        baskets.put(b.get("id").getAsString(), b);
        return basketJson(b);
    }

    /** A basket in the shape of the app's CreateBasket, its amounts computed from its products. */
    public JsonObject basketJson(JsonObject b) throws StubServer.Failure {
        JsonArray products = new JsonArray();
        for (int i = 0; i < b.getAsJsonArray("products").size(); i++) {
            products.add(productJson(b.getAsJsonArray("products").get(i).getAsJsonObject(), i));
        }
        double subtotal = subtotal(products);
        double tax = Math.round(subtotal * server.seed.get("orderTaxRate").getAsDouble() * 100) / 100.0;
        JsonObject out = new JsonObject();
        for (String key : new String[] {"id", "posOrderId", "deliveryMode"}) {
            if (b.has(key)) {
                out.add(key, b.get(key));
            }
        }
        out.add("vendorId", store(server.seed, "id", b.get("storeId").getAsString()).get(b.has("posOrderId") ? "extRef" : "id"));
        out.add("products", products);
        out.addProperty("subTotal", money(subtotal));
        out.addProperty("salesTax", money(tax));
        out.addProperty("total", money(subtotal + tax));
        checkoutTotals(b, out, subtotal, tax);
        return out;
    }

    /** Olo: saves the user's basket as a named favourite; answers {"faves":[{id,name,vendorId,basketId}…]}. */
    private JsonObject saveFave(StubServer.Call c, String email) throws StubServer.Failure {
        if (c.query.getOrDefault("key", "").isEmpty()) {
            throw StubServer.Failure.of(401, "An API key is required");
        }
        String name = text(c.json(), "description").trim();
        if (name.isEmpty()) {
            throw StubServer.Failure.of(400, "A favourite needs a name");
        }
        JsonObject basket = basket(text(c.json(), "basketid"));
        if (!basket.get("email").getAsString().equalsIgnoreCase(email)) {
            throw StubServer.Failure.of(403, "The basket belongs to another user");
        }
        JsonArray list = faves.computeIfAbsent(email.toLowerCase(Locale.US), k -> new JsonArray());
        JsonObject fave = new JsonObject();
        fave.addProperty("id", ++serial);
        fave.addProperty("name", name);
        fave.addProperty("vendorId", basket.get("storeId").getAsString());
        fave.addProperty("basketId", basket.get("id").getAsString());
        list.add(fave);
        JsonObject out = new JsonObject();
        out.add("faves", list);
        return out;
    }

    /**
     * The store list and the guest basket calls of both providers (null when the call is none of them): create a
     * basket for a store, read it, add a product line, change a line, delete a line (Olo by its number under
     * products/, Open Dining by its item id under items/); a basket is found by its id or its posOrderId. A line's
     * cost comes from the menu (MenuService), its options (times their quantity, doubled when doubling) and its
     * quantity; every answer is the whole basket.
     */
    private Object basketCall(StubServer.Call c, boolean od) throws StubServer.Failure {
        String first = c.path.length > 0 ? c.path[0] : "";
        if (first.equals("restaurants") && c.is("GET", 1)) {
            JsonArray restaurants = new JsonArray();
            for (JsonElement store : server.seed.getAsJsonArray("stores")) {
                restaurants.add(restaurant(store.getAsJsonObject(), od));
            }
            JsonObject out = new JsonObject();
            out.add("restaurants", restaurants);
            return out;
        }
        if (!first.equals("baskets")) {
            return null;
        }
        if (c.is("POST", 2) && c.path[1].equals("create")) {
            JsonObject b = new JsonObject();
            b.addProperty("id", UUID.randomUUID().toString());
            if (od) {
                b.addProperty("posOrderId", String.valueOf(++serial));
            }
            b.addProperty("provider", od ? "od" : "olo");
            b.addProperty("email", "");
            b.addProperty("storeId", store(server.seed, od ? "extRef" : "id", text(c.json(), "vendorId")).get("id").getAsString());
            b.addProperty("deliveryMode", od ? "takeout" : "pickup");
            b.add("products", new JsonArray());
            baskets.put(b.get("id").getAsString(), b);
            return basketJson(b);
        }
        JsonObject basket = null;
        for (JsonObject b : baskets.values()) {
            if (c.path.length > 1 && (c.path[1].equals(text(b, "id")) || c.path[1].equals(text(b, "posOrderId")))) {
                basket = b;
            }
        }
        if (basket == null || !basket.get("provider").getAsString().equals(od ? "od" : "olo")) {
            throw StubServer.Failure.of(404, "No basket " + (c.path.length > 1 ? c.path[1] : ""));
        }
        JsonArray products = basket.getAsJsonArray("products");
        if (c.is("GET", 2)) {
            return basketJson(basket);
        }
        if (c.is("POST", 3) && c.path[2].equals("products")) {
            products.add(line(c.json()));
            return basketJson(basket);
        }
        if (c.path.length == 4 && c.path[2].equals(od ? "items" : "products")) {
            int index = Integer.parseInt(c.path[3].replace("line-", "")) - 1;
            if (index < 0 || index >= products.size() || od != c.path[3].startsWith("line-")) {
                throw StubServer.Failure.of(404, "No product " + c.path[3] + " in the basket");
            }
            if (c.method.equals("PUT")) {
                products.set(index, line(c.json()));
                return basketJson(basket);
            }
            if (c.method.equals("DELETE")) {
                products.remove(index);
                return basketJson(basket);
            }
        }
        return null;
    }

    /**
     * A basket line in seed form from the request {productId, quantity, specialInstructions, recipient, choices}; each
     * option keeps the chosen option's id, and a pizza topping its side and doubling.
     */
    private JsonObject line(JsonObject req) throws StubServer.Failure {
        JsonObject product = MenuService.product(server.seed, text(req, "productId"));
        long quantity = req.has("quantity") ? req.get("quantity").getAsLong() : 1;
        if (quantity < 1) {
            throw StubServer.Failure.of(400, "The quantity must be at least 1");
        }
        JsonArray options = new JsonArray();
        for (JsonElement e : req.has("choices") ? req.getAsJsonArray("choices") : new JsonArray()) {
            JsonObject choice = e.getAsJsonObject();
            JsonObject option = MenuService.option(product, text(choice, "id"));
            if (option == null) {
                throw StubServer.Failure.of(400, "No option " + text(choice, "id") + " for " + text(product, "name"));
            }
            if (option.has("availability") && !option.getAsJsonObject("availability").get("always").getAsBoolean()) {
                throw StubServer.Failure.of(400, text(option, "name") + " is out of stock");
            }
            long times = choice.has("quantity") ? Math.max(1, choice.get("quantity").getAsLong()) : 1;
            String side = text(choice, "side");
            boolean doubled = text(choice, "doubling").equalsIgnoreCase("double");
            JsonObject out = new JsonObject();
            out.addProperty("id", text(option, "id"));
            if (!side.isEmpty()) {
                out.addProperty("pizzaCustomizationSide", side);
                out.addProperty("doublingOption", doubled ? "double" : "normal");
            }
            out.addProperty("name", text(option, "name") + (side.isEmpty() ? "" : " (" + side + (doubled ? ", double" : "") + ")"));
            out.addProperty("cost", num(option, "cost") * times * (doubled ? 2 : 1));
            out.addProperty("quantity", times > 1 ? String.valueOf(times) : "");
            options.add(out);
        }
        JsonObject line = new JsonObject();
        line.addProperty("productId", text(product, "id"));
        line.addProperty("name", text(product, "name"));
        line.addProperty("unitCost", num(product, "cost"));
        line.addProperty("quantity", quantity);
        line.addProperty("specialInstructions", text(req, "specialInstructions"));
        line.addProperty("recipient", text(req, "recipient"));
        line.add("options", options);
        return line;
    }

    // ---- Checkout: tip, taxes, submit, order display, edit, cancel, feedback ----

    private final Map<String, String> submitTokens = new HashMap<>();

    /**
     * The checkout amounts of a basket (out already holds subTotal, salesTax and total): Olo adds the tip to the
     * total and says whether the store takes a tip for the basket's mode; Open Dining lists its taxes and leaves the
     * tip out of the total (the app adds it). Lines of menu products marked alcoholContent say so.
     */
    private void checkoutTotals(JsonObject b, JsonObject out, double subtotal, double tax) throws StubServer.Failure {
        boolean od = b.has("posOrderId");
        JsonObject store = store(server.seed, "id", b.get("storeId").getAsString());
        String mode = text(b, "deliveryMode");
        double tip = num(b, "tip");
        out.addProperty("tip", tip);
        if (od) {
            out.addProperty("orderType", mode);
            // Always "now": this stub offers no scheduled order time.
            out.addProperty("orderingFor", "now");
            out.addProperty("asapLeadTime", store.get("leadMinutes").getAsString());
            JsonArray taxes = new JsonArray();
            JsonObject salesTax = new JsonObject();
            salesTax.addProperty("name", "Sales tax");
            salesTax.addProperty("amount", tax);
            taxes.add(salesTax);
            out.add("taxes", taxes);
            out.add("coupons", new JsonArray());
        } else {
            // Always "asap": this stub offers no advance order time.
            out.addProperty("timeMode", "asap");
            out.addProperty("leadTimeEstimateMinutes", store.get("leadMinutes").getAsString());
            out.addProperty("allowsTip", store.get("supportsTip").getAsBoolean()
                    && store.getAsJsonArray("tipTypes").toString().contains("\"" + mode + "\""));
            out.addProperty("total", money(subtotal + tax + tip));
        }
        JsonArray lines = b.getAsJsonArray("products");
        for (int i = 0; i < lines.size(); i++) {
            JsonObject menu = menuProduct(lines.get(i).getAsJsonObject());
            if (menu != null && menu.has("alcoholContent")) {
                out.getAsJsonArray("products").get(i).getAsJsonObject().add("alcoholContent", menu.get("alcoholContent"));
            }
        }
    }

    /** The menu product of a basket line (null for a line copied from an order without one). */
    private JsonObject menuProduct(JsonObject line) throws StubServer.Failure {
        return text(line, "productId").isEmpty() ? null : MenuService.product(server.seed, text(line, "productId"));
    }

    /** The checkout calls (null when the call is none of them). */
    private Object checkoutCall(StubServer.Call c, boolean od) throws StubServer.Failure {
        String first = c.path.length > 0 ? c.path[0] : "";
        if (first.equals("baskets") && c.path.length >= 3) {
            JsonObject basket = od ? odBasket(c.path[1]) : basket(c.path[1]);
            if (!od && c.is("PUT", 3) && c.path[2].equals("tip")) {
                double amount = c.json().has("amount") ? c.json().get("amount").getAsDouble() : -1;
                if (amount < 0) {
                    throw StubServer.Failure.of(400, "The tip must be an amount of at least 0");
                }
                if (amount > 0 && !basketJson(basket).get("allowsTip").getAsBoolean()) {
                    throw StubServer.Failure.of(400, "The restaurant takes no tip for this order");
                }
                basket.addProperty("tip", amount);
                return basketJson(basket);
            }
            if (!od && c.method.equals("POST") && c.path[2].equals("submit")) {
                return submitOlo(basket, c.json());
            }
            if (od && c.is("POST", 3) && c.path[2].equals("submit")) {
                return submitOpenDining(basket, c);
            }
            if (od && c.is("GET", 3) && c.path[2].equals("order")) {
                String orderId = submitTokens.get(c.query.getOrDefault("token", ""));
                if (orderId == null || !orderId.equals(text(basket, "orderId"))) {
                    throw StubServer.Failure.of(404, "No order for this token");
                }
                return placedJson(find(orderId, "od", null));
            }
        }
        if (first.equals("orders") && c.is("POST", 3)) {
            JsonObject order = find(c.path[1], od ? "od" : "olo", od ? odUser(c) : null);
            if (c.path[2].equals("feedback")) {
                int rating = c.json().has("rating") ? c.json().get("rating").getAsInt() : 0;
                if ((rating < 1 || rating > 5) && text(c.json(), "comment").isEmpty()) {
                    throw StubServer.Failure.of(400, "Feedback needs a rating from 1 to 5 or a comment");
                }
                if (od && order.has("feedback")) {
                    throw StubServer.Failure.of(409, "Feedback was already given for this order");
                }
                order.add("feedback", c.json());
                order.addProperty("feedbackGiven", true);
                return orderJson(order);
            }
            if (od || c.query.getOrDefault("key", "").isEmpty()) {
                return null;
            }
            if (text(order, "status").equals("Cancelled")) {
                throw StubServer.Failure.of(400, "The order is cancelled");
            }
            if (c.path[2].equals("cancel")) {
                order.addProperty("status", "Cancelled");
                return orderJson(order);
            }
            if (c.path[2].equals("edit")) {
                orders.remove(order);
                JsonObject b = basketFromOrder(order, null);
                baskets.get(b.get("id").getAsString()).add("tip", order.get("tip"));
                return basketJson(baskets.get(b.get("id").getAsString()));
            }
        }
        return null;
    }

    /** An Open Dining basket by its id or posOrderId. */
    private JsonObject odBasket(String id) throws StubServer.Failure {
        for (JsonObject b : baskets.values()) {
            if (b.has("posOrderId") && (id.equals(text(b, "id")) || id.equals(text(b, "posOrderId")))) {
                return b;
            }
        }
        throw StubServer.Failure.of(404, "No basket " + id);
    }

    /**
     * Olo: the basket becomes an order when its billing accounts pay its total and no gift card pays more than its
     * balance. A user is known by the auth token; a guest gives an email. A user's new card with saveonfile is kept
     * among the user's card accounts. Answers the order made (editable, with its Olo id and ready time).
     */
    private JsonObject submitOlo(JsonObject basket, JsonObject req) throws StubServer.Failure {
        boolean user = text(req, "usertype").equals("user");
        String email = user ? oloUser(text(req, "authtoken")) : text(req, "emailaddress");
        if (email.isEmpty()) {
            throw StubServer.Failure.of(400, "A guest order needs an email address");
        }
        JsonArray accounts = req.has("billingaccounts") ? req.getAsJsonArray("billingaccounts") : new JsonArray();
        double paid = 0;
        for (JsonElement a : accounts) {
            JsonObject payment = a.getAsJsonObject();
            if (text(payment, "billingmethod").isEmpty()) {
                throw StubServer.Failure.of(400, "A billing account has no billing method");
            }
            if (text(payment, "billingmethod").equals("storedvalue") && num(payment, "amount") > server.payment.giftBalance(payment) + 0.005) {
                throw StubServer.Failure.of(400, "The gift card's balance (" + money(server.payment.giftBalance(payment))
                        + ") is less than " + money(num(payment, "amount")));
            }
            paid += num(payment, "amount");
        }
        double total = Double.parseDouble(basketJson(basket).get("total").getAsString());
        if (accounts.size() == 0 || Math.abs(paid - total) > 0.005) {
            throw StubServer.Failure.of(400, "The payments (" + money(paid) + ") do not match the total (" + money(total) + ")");
        }
        for (JsonElement a : accounts) {
            if (user && text(a.getAsJsonObject(), "billingmethod").equals("creditcard") && text(a.getAsJsonObject(), "saveonfile").equals("true")) {
                server.payment.saveCard(email, a.getAsJsonObject());
            }
        }
        basket.addProperty("email", email);
        return placedJson(order(basket, "olo", email, req));
    }

    /**
     * Open Dining: the basket becomes an order unless one of its products is sold out or it is paid by card ("cc") with a
     * token the account does not hold; answers {"token"}.
     */
    private JsonObject submitOpenDining(JsonObject basket, StubServer.Call c) throws StubServer.Failure {
        JsonObject req = c.json();
        JsonArray soldOut = new JsonArray();
        for (JsonElement line : basket.getAsJsonArray("products")) {
            JsonObject menu = menuProduct(line.getAsJsonObject());
            if (menu != null && menu.has("soldOut") && menu.get("soldOut").getAsBoolean()) {
                soldOut.add(text(menu, "name") + " is sold out");
            }
        }
        if (soldOut.size() > 0) {
            throw odFailure(soldOut);
        }
        if (text(req, "clientId").isEmpty() || text(req, "email").isEmpty()) {
            throw StubServer.Failure.of(400, "A client id and an email address are required");
        }
        String email = c.header("Authorization") != null ? odUser(c) : text(req, "email");
        if (text(req, "paymentType").equals("cc") && !server.payment.holds(email, text(req, "cardToken"))) {
            JsonArray message = new JsonArray();
            message.add("The card is not one of the account's cards");
            throw odFailure(message);
        }
        JsonObject order = order(basket, "od", email, req);
        order.addProperty("tip", req.has("tip") && !text(req, "tip").isEmpty() ? Double.parseDouble(text(req, "tip")) : 0);
        order.add("fields", req.has("fields") ? req.get("fields") : new JsonArray());
        String token = UUID.randomUUID().toString();
        submitTokens.put(token, order.get("id").getAsString());
        basket.addProperty("orderId", order.get("id").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return out;
    }

    /** Open Dining's 400 answer: {"error": {"code": "400", "display_message": [messages]}}. */
    private static StubServer.Failure odFailure(JsonArray messages) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "400");
        error.add("display_message", messages);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return new StubServer.Failure(400, out);
    }

    /** A new order (seed form) from the basket's products, tip and delivery mode, placed now, with its submit request. */
    private JsonObject order(JsonObject basket, String provider, String email, JsonObject submit) throws StubServer.Failure {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(++serial));
        o.addProperty("provider", provider);
        o.addProperty("email", email);
        o.addProperty("storeId", basket.get("storeId").getAsString());
        o.addProperty("deliveryMode", text(basket, "deliveryMode"));
        // An order stays Placed unless cancelled; nothing here moves it on through later states as
        // a real provider's order does.
        o.addProperty("status", "Placed");
        o.addProperty("placed", LocalDateTime.now().withSecond(0).withNano(0).toString());
        o.add("readyMinutes", store(server.seed, "id", text(basket, "storeId")).get("leadMinutes"));
        o.addProperty("tip", num(basket, "tip"));
        o.add("products", basket.getAsJsonArray("products").deepCopy());
        o.add("submit", submit);
        orders.add(o);
        return o;
    }

    /** An order as the submit answers it: the order with its short id, minutes to ready and editability (Olo only edits). */
    private JsonObject placedJson(JsonObject o) throws StubServer.Failure {
        JsonObject out = orderJson(o);
        out.addProperty("shortId", o.get("id").getAsString());
        out.addProperty("time", o.get("readyMinutes").getAsString());
        out.addProperty("editable", o.get("provider").getAsString().equals("olo") && !text(o, "status").equals("Cancelled"));
        out.addProperty("tip", num(o, "tip"));
        if (o.get("provider").getAsString().equals("od")) {
            out.addProperty("orderType", text(o, "deliveryMode"));
            JsonArray taxes = new JsonArray();
            JsonObject tax = new JsonObject();
            tax.addProperty("name", "Sales tax");
            tax.add("amount", out.get("salesTax"));
            taxes.add(tax);
            out.add("taxes", taxes);
        }
        return out;
    }

    /** The user (email) whose authorization grant this is, or null. */
    public String grantUser(String grant) {
        return grants.get(grant);
    }
}
