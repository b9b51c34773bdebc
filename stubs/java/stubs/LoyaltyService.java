package stubs;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the loyalty service (accounts, sessions, check-in codes, the store list), behind /loyalty/:
 * POST oauth/token (password or refresh_token grant), POST oauth/revoke, GET account, POST checkin,
 * GET stores?code= or ?extRef=. Sessions and codes live in memory; the account and stores come from the seed.
 */
public class LoyaltyService implements StubServer.Service {
    private final JsonObject seed;
    private final JsonObject account;
    public final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> refreshTokenOfAccess = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public LoyaltyService(JsonObject seed) {
        this.seed = seed;
        this.account = seed.getAsJsonObject("account");
    }

    @Override
    public synchronized Object handle(StubServer.Call call) throws StubServer.Failure {
        String first = call.path.length > 0 ? call.path[0] : "";
        if (call.is("POST", 2) && first.equals("oauth") && call.path[1].equals("token")) {
            return token(call.json());
        }
        if (call.is("GET", 1) && first.equals("stores")) {
            return store(call);
        }
        String email = session(call);
        if (call.is("POST", 2) && first.equals("oauth") && call.path[1].equals("revoke")) {
            String access = call.header("Authorization").substring(7);
            accessTokens.remove(access);
            refreshTokens.remove(refreshTokenOfAccess.remove(access));
            JsonObject out = new JsonObject();
            out.addProperty("revoked", true);
            return out;
        }
        if (call.is("GET", 1) && first.equals("account")) {
            JsonObject out = account.deepCopy();
            out.remove("password");
            return out;
        }
        if (call.is("POST", 1) && first.equals("checkin")) {
            int seconds = account.get("checkInCodeValidSeconds").getAsInt();
            String code = String.format("%06d", random.nextInt(1000000));
            Instant expires = Instant.now().plusSeconds(seconds);
            JsonObject out = new JsonObject();
            out.addProperty("code", code);
            out.addProperty("expiresIn", seconds);
            out.addProperty("expirationTime", expires.toString());
            return out;
        }
        throw StubServer.Failure.of(404, "no such loyalty call: " + call.method + " " + String.join("/", call.path));
    }

    private JsonObject token(JsonObject body) throws StubServer.Failure {
        String grant = body.has("grant_type") ? body.get("grant_type").getAsString() : "";
        String email;
        if (grant.equals("password")) {
            boolean ok = account.get("email").getAsString().equalsIgnoreCase(text(body, "username"))
                    && account.get("password").getAsString().equals(text(body, "password"));
            if (!ok) {
                throw StubServer.Failure.of(401, "Invalid username or password");
            }
            email = account.get("email").getAsString();
        } else if (grant.equals("refresh_token")) {
            email = refreshTokens.remove(text(body, "refresh_token"));
            if (email == null) {
                throw StubServer.Failure.of(401, "Invalid refresh token");
            }
        } else {
            throw StubServer.Failure.of(400, "Unsupported grant_type: " + grant);
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        refreshTokenOfAccess.put(access, refresh);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        out.addProperty("token_type", "bearer");
        // The answer states a one-hour lifetime, but tokens here stay valid until revoked or
        // refreshed; under OAuth 2.0 a token lapses after expires_in seconds.
        out.addProperty("expires_in", 3600);
        out.addProperty("username", email);
        out.addProperty("printed_card_number", account.get("cardNumber").getAsString());
        return out;
    }

    private String session(StubServer.Call call) throws StubServer.Failure {
        String header = call.header("Authorization");
        String email = header != null && header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (email == null) {
            throw StubServer.Failure.of(401, "Not signed in");
        }
        return email;
    }

    private JsonObject store(StubServer.Call call) throws StubServer.Failure {
        String key = call.query.containsKey("code") ? "code" : "extRef";
        return OrderingService.store(seed, key, call.query.get(key));
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsString() : "";
    }
}
