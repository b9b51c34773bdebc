package stubs;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the card vault that tokenizes card numbers, behind /vault/: POST payment_methods
 * {"payment_method": {"credit_card": {first_name, last_name, number, verification_value, month, year}, "email"}}.
 * A good card (Luhn-valid number, 3-4 digit CVV, a month not past) is kept under a new token and answered with
 * 201 and {"transaction": {"succeeded": true, "payment_method": {token, card_type, last_four_digits, month, year}}};
 * a bad one with 422 and the failing field.
 */
public class VaultService implements StubServer.Service {
    private final Map<String, JsonObject> cards = new HashMap<>();

    @Override
    public synchronized Object handle(StubServer.Call c) throws StubServer.Failure {
        if (!c.is("POST", 1) || !c.path[0].equals("payment_methods")) {
            throw StubServer.Failure.of(404, "No such vault call: " + c.method + " " + String.join("/", c.path));
        }
        JsonObject method = c.json().has("payment_method") ? c.json().getAsJsonObject("payment_method") : new JsonObject();
        JsonObject card = method.has("credit_card") ? method.getAsJsonObject("credit_card") : new JsonObject();
        String number = text(card, "number").replace(" ", "");
        String error = !luhn(number) ? "number" : !text(card, "verification_value").matches("\\d{3,4}") ? "verification_value"
                : expired(text(card, "month"), text(card, "year")) ? "year" : null;
        JsonObject paymentMethod = new JsonObject();
        JsonObject transaction = new JsonObject();
        transaction.addProperty("succeeded", error == null);
        transaction.add("payment_method", paymentMethod);
        JsonObject out = new JsonObject();
        out.add("transaction", transaction);
        if (error != null) {
            transaction.addProperty("message", "The card's " + error + " is invalid");
            throw new StubServer.Failure(422, out);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        paymentMethod.addProperty("token", token);
        paymentMethod.addProperty("card_type", type(number));
        paymentMethod.addProperty("last_four_digits", number.substring(number.length() - 4));
        paymentMethod.addProperty("month", Integer.parseInt(text(card, "month")));
        paymentMethod.addProperty("year", Integer.parseInt(text(card, "year")));
        paymentMethod.addProperty("email", text(method, "email"));
        cards.put(token, paymentMethod);
        // A new token is "created": the vault answers 201, which the app checks.
        throw new StubServer.Failure(201, out);
    }

    /** The tokenized card (payment_method) of token, or null. */
    public synchronized JsonObject card(String token) {
        return cards.get(token);
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static boolean expired(String month, String year) {
        try {
            return YearMonth.of(Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The card brand by its number's prefix, in the vault's names. */
    static String type(String number) {
        if (number.startsWith("4")) {
            return "visa";
        }
        if (number.matches("5[1-5].*|2[2-7].*")) {
            return "master";
        }
        if (number.matches("3[47].*")) {
            return "american_express";
        }
        if (number.matches("6011.*|65.*")) {
            return "discover";
        }
        if (number.matches("35.*")) {
            return "jcb";
        }
        return number.matches("3[068].*") ? "diners_club" : "unknown";
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
