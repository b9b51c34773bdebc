package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the payment side of the ordering providers and of the loyalty service, from the seed "billing":
 * GET {olo,od}/billing/schemes/{basket}?authtoken= (the schemes the basket's store takes, with the user's saved
 * card accounts and stored gift cards), DELETE olo/billing/accounts/{id}?authtoken=, Open Dining's account cards
 * (GET od/account/info?email=, POST od/account/cards with a vault token, DELETE od/account/cards/{token}, by the
 * authorization grant), and POST loyalty/giftcards/balance {cardNumber, pin}. State lives in memory; the Open Dining
 * submit asks it whether a card token is the account's (holds), the Olo submit for a gift card's balance and to keep a
 * new card saved on file.
 */
public class PaymentService {
    private final StubServer server;
    private final JsonObject billing;

    public PaymentService(StubServer server) {
        this.server = server;
        this.billing = server.seed.getAsJsonObject("billing").deepCopy();
    }

    public StubServer.Service billing(boolean od) {
        return c -> {
            if (c.is("GET", 2) && c.path[0].equals("schemes")) {
                return schemes(c.path[1], od, server.loyalty.accessTokens.get(c.query.getOrDefault("authtoken", "")));
            }
            if (!od && c.is("DELETE", 2) && c.path[0].equals("accounts")) {
                String email = user(server.loyalty.accessTokens.get(c.query.getOrDefault("authtoken", "")));
                remove(billing.getAsJsonArray("cardAccounts"), email, "accountId", c.path[1]);
                return new JsonObject();
            }
            throw StubServer.Failure.of(404, "No such billing call: " + c.method + " " + String.join("/", c.path));
        };
    }

    public StubServer.Service odAccount() {
        return c -> {
            String auth = c.header("Authorization");
            String email = user(auth == null ? null : server.ordering.grantUser(auth.replaceFirst("^Bearer ", "")));
            JsonArray cards = billing.getAsJsonArray("odCards");
            if (c.is("GET", 1) && c.path[0].equals("info")) {
                if (!email.equalsIgnoreCase(c.query.getOrDefault("email", ""))) {
                    throw StubServer.Failure.of(403, "The grant belongs to another user");
                }
            } else if (c.is("POST", 1) && c.path[0].equals("cards")) {
                JsonObject body = c.json();
                JsonObject card = server.vault.card(text(body, "token"));
                if (card == null || !text(card, "last_four_digits").equals(text(body, "digits"))) {
                    throw StubServer.Failure.of(400, "The card token is not known");
                }
                JsonObject saved = new JsonObject();
                saved.addProperty("email", email);
                for (String key : new String[] {"type", "digits", "month", "year", "token"}) {
                    saved.addProperty(key, text(body, key));
                }
                saved.addProperty("zip", "");
                cards.add(saved);
            } else if (c.is("DELETE", 2) && c.path[0].equals("cards")) {
                remove(cards, email, "token", c.path[1]);
            } else {
                throw StubServer.Failure.of(404, "No such account call: " + c.method + " " + String.join("/", c.path));
            }
            JsonObject out = new JsonObject();
            out.addProperty("email", email);
            out.add("cards", mine(cards, email));
            return out;
        };
    }

    public StubServer.Service giftCards() {
        return c -> {
            if (!c.is("POST", 1) || !c.path[0].equals("balance")) {
                throw StubServer.Failure.of(404, "No such gift card call: " + c.method + " " + String.join("/", c.path));
            }
            for (JsonElement e : billing.getAsJsonArray("giftCards")) {
                JsonObject card = e.getAsJsonObject();
                if (text(card, "number").equals(text(c.json(), "cardNumber")) && text(card, "pin").equals(text(c.json(), "pin"))) {
                    JsonObject out = new JsonObject();
                    out.add("balance", card.get("balance"));
                    out.addProperty("cardSuffix", suffix(text(card, "number")));
                    return out;
                }
            }
            throw StubServer.Failure.of(404, "No gift card with this number and pin");
        };
    }

    /** Whether token is one of email's Open Dining cards or a card the vault tokenized (a new card not saved). */
    public boolean holds(String email, String token) {
        for (JsonElement e : mine(billing.getAsJsonArray("odCards"), email)) {
            if (text(e.getAsJsonObject(), "token").equals(token)) {
                return true;
            }
        }
        return server.vault.card(token) != null;
    }

    /** The balance of the gift card a stored-value payment names (by billingaccountid, or number and pin in its billingfields); 0 if none. */
    public double giftBalance(JsonObject payment) {
        JsonObject fields = new JsonObject();
        for (JsonElement f : payment.has("billingfields") ? payment.getAsJsonArray("billingfields") : new JsonArray()) {
            fields.add(text(f.getAsJsonObject(), "name"), f.getAsJsonObject().get("value"));
        }
        for (JsonElement e : billing.getAsJsonArray("giftCards")) {
            JsonObject card = e.getAsJsonObject();
            if (text(card, "accountId").equals(text(payment, "billingaccountid"))
                    || text(card, "number").equals(text(fields, "number")) && text(card, "pin").equals(text(fields, "pin"))) {
                return card.get("balance").getAsDouble();
            }
        }
        return 0;
    }

    /** Keeps a new card of an Olo payment (cardnumber, expiryyear, expirymonth) among email's card accounts. */
    public void saveCard(String email, JsonObject payment) {
        JsonArray accounts = billing.getAsJsonArray("cardAccounts");
        long id = 0;
        for (JsonElement e : accounts) {
            id = Math.max(id, e.getAsJsonObject().get("accountId").getAsLong());
        }
        String number = text(payment, "cardnumber");
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("accountId", id + 1);
        account.addProperty("cardType", Map.of("visa", "Visa", "master", "MASTERCARD", "american_express", "AMEX",
                "discover", "DISCOVER").getOrDefault(VaultService.type(number), ""));
        account.addProperty("cardSuffix", suffix(number));
        account.addProperty("expiration", String.format(Locale.US, "%s-%02d", text(payment, "expiryyear"),
                Integer.parseInt(text(payment, "expirymonth"))));
        accounts.add(account);
    }

    /** The schemes of the basket's store; a signed-in user's saved cards and gift cards (balance, suffix) with them. */
    private JsonObject schemes(String basketId, boolean od, String email) throws StubServer.Failure {
        JsonObject basket = null;
        for (JsonObject b : server.ordering.baskets.values()) {
            if ((basketId.equals(text(b, "id")) || basketId.equals(text(b, "posOrderId"))) && text(b, "provider").equals(od ? "od" : "olo")) {
                basket = b;
            }
        }
        if (basket == null) {
            throw StubServer.Failure.of(404, "No basket " + basketId);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : billing.getAsJsonArray("schemes")) {
            JsonObject scheme = e.getAsJsonObject();
            if (!scheme.getAsJsonArray("stores").contains(basket.get("storeId"))) {
                continue;
            }
            JsonObject each = new JsonObject();
            each.add("id", scheme.get("id"));
            each.add("type", scheme.get("type"));
            JsonArray accounts = new JsonArray();
            if (email != null && text(scheme, "type").equals("creditcard")) {
                accounts = mine(billing.getAsJsonArray("cardAccounts"), email);
            } else if (email != null && text(scheme, "type").equals("giftcard")) {
                for (JsonElement g : mine(billing.getAsJsonArray("giftCards"), email)) {
                    JsonObject account = new JsonObject();
                    account.add("accountId", g.getAsJsonObject().get("accountId"));
                    account.addProperty("cardSuffix", suffix(text(g.getAsJsonObject(), "number")));
                    account.add("balance", g.getAsJsonObject().get("balance"));
                    accounts.add(account);
                }
            }
            each.add("accounts", accounts);
            out.add(each);
        }
        JsonObject answer = new JsonObject();
        answer.add("billingSchemes", out);
        return answer;
    }

    private static String user(String email) throws StubServer.Failure {
        if (email == null) {
            throw StubServer.Failure.of(401, "Not signed in");
        }
        return email;
    }

    /** The entries of list that belong to email (copies). */
    private static JsonArray mine(JsonArray list, String email) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (text(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** Removes email's entry whose key is value; 404 when there is none. */
    private static void remove(JsonArray list, String email, String key, String value) throws StubServer.Failure {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject each = it.next().getAsJsonObject();
            if (text(each, "email").equalsIgnoreCase(email) && text(each, key).equals(value)) {
                it.remove();
                return;
            }
        }
        throw StubServer.Failure.of(404, String.format(Locale.US, "No saved card %s", value));
    }

    private static String suffix(String number) {
        return number.substring(number.length() - 4);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
