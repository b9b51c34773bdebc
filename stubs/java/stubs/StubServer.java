package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (not rebuilt here): one small HTTP server on 127.0.0.1 with one path
 * prefix per service. State lives in memory, seeded from stubs/seed.json; every answer is computed from it.
 * Run: java stubs.StubServer [port] (default 8585, the port of the app's configuration).
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8585;
    static final Gson GSON = new Gson();

    /** One service behind a path prefix. */
    public interface Service {
        /** Answers the call; throw Failure for an error status. Returns a Gson tree or any object Gson writes. */
        Object handle(Call call) throws Failure;
    }

    /** A request as a service sees it: method, the path after the prefix split at '/', query, JSON body, headers. */
    public static class Call {
        public final String method;
        public final String[] path;
        public final Map<String, String> query = new HashMap<>();
        public final JsonElement body;
        public final HttpExchange exchange;

        Call(HttpExchange exchange, String rest, JsonElement body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = rest.isEmpty() ? new String[0] : rest.split("/");
            this.body = body;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i);
                    String v = i < 0 ? "" : pair.substring(i + 1);
                    query.put(decode(k), decode(v));
                }
            }
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public boolean is(String method, int segments) {
            return this.method.equals(method) && path.length == segments;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** An error answer: status and body. */
    public static class Failure extends Exception {
        final int status;
        final Object body;

        public Failure(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }

        /** A 4xx/5xx with {"message": message}. */
        public static Failure of(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Failure(status, o);
        }
    }

    private final HttpServer server;
    public final JsonObject seed;
    /** The services' state: the loyalty sessions (which the ordering service trusts), orders, baskets. */
    public LoyaltyService loyalty;
    public OrderingService ordering;
    public VaultService vault;
    public PaymentService payment;

    public StubServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stubs.seed", "stubs/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        routes();
    }

    /** The services, one line each. */
    private void routes() {
        route("/elvetro/", new TrackingService(seed));
        loyalty = new LoyaltyService(seed);
        route("/loyalty/", loyalty);
        ordering = new OrderingService(this);
        route("/olo/", ordering.olo());
        route("/od/", ordering.od());
        route("/olo/menu/", new MenuService(this).olo());
        route("/od/menu/", new MenuService(this).od());
        route("/vault/", vault = new VaultService());
        payment = new PaymentService(this);
        route("/olo/billing/", payment.billing(false));
        route("/od/billing/", payment.billing(true));
        route("/od/account/", payment.odAccount());
        route("/loyalty/giftcards/", payment.giftCards());
        route("/geocode/", new GeocodeService(seed));
    }

    /** Puts service behind prefix (e.g. "/loyalty/"). */
    private void route(String prefix, Service service) {
        server.createContext(prefix, exchange -> serve(exchange, prefix, service));
    }

    /** Starts a server with every service on port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port + path */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String prefix, Service service) throws IOException {
        int status = 200;
        Object out;
        try {
            String path = exchange.getRequestURI().getPath().substring(prefix.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonElement body = text.isBlank() ? null : JsonParser.parseString(text);
            out = service.handle(new Call(exchange, path, body));
        } catch (Failure f) {
            status = f.status;
            out = f.body;
        } catch (RuntimeException e) {
            status = 500;
            out = Failure.of(500, String.valueOf(e)).body;
        }
        byte[] bytes = (out instanceof JsonElement ? out.toString() : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stub servers on " + s.url("/"));
    }
}
