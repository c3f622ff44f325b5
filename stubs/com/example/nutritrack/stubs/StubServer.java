/*
 * Stand-in for two outside servers the app talks to, neither of which can be reached here:
 *  - the app's own NutriTrack backend (every endpoint of NutriTrackApiService: version, foods, logs,
 *    goals, recipes, with the X-API-Key check), kept in memory;
 *  - Open Food Facts' product lookup (GET api/v2/product/{barcode}.json), answered from a small
 *    product file (openfoodfacts-products.json: an object of barcode -> product).
 * JSON names follow the app's DTOs (FoodDto, MealLogDto, GoalsDto, RecipeDto, VersionDto,
 * OpenFoodFactsResponse). Plain Java 17 + Gson, on the JDK's HTTP server, bound to 127.0.0.1.
 */
package com.example.nutritrack.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class StubServer {
    /** Product file used when none is given: system property stubs.products, else this path from the project root. */
    public static final String DEFAULT_PRODUCTS = "stubs/openfoodfacts-products.json";

    private final Gson gson = new Gson();
    private final int versionCode;
    private final String versionName;
    private final String apiKey;
    private final JsonObject products;
    private HttpServer server;
    private int nextFoodId = 1, nextLogId = 1;

    /** What the server holds; read them inside synchronized (server) { ... }. */
    public final List<JsonObject> foods = new ArrayList<>();
    public final List<JsonObject> logs = new ArrayList<>();
    public final List<JsonObject> recipes = new ArrayList<>();
    public final Map<String, JsonObject> goals = new HashMap<>();

    /** apiKey null: every request is let in. productsFile null: see {@link #DEFAULT_PRODUCTS}. */
    public StubServer(int versionCode, String versionName, String apiKey, Path productsFile) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apiKey = apiKey;
        Path file = productsFile != null ? productsFile
                : Path.of(System.getProperty("stubs.products", DEFAULT_PRODUCTS));
        this.products = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    public StubServer(int versionCode, String versionName, String apiKey) throws IOException {
        this(versionCode, versionName, apiKey, null);
    }

    /** Starts on a free port of 127.0.0.1. */
    public void start() throws IOException { start(0); }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() { if (server != null) server.stop(0); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    private void handle(HttpExchange ex) throws IOException {
        int code; Object body;
        try {
            synchronized (this) {
                Object[] r = route(ex);
                code = (Integer) r[0]; body = r[1];
            }
        } catch (RuntimeException e) {
            code = 400; body = Map.of("detail", String.valueOf(e.getMessage()));
        }
        byte[] out = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object[] route(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        // Open Food Facts: no key; 404 with status 0 for an unknown code, as Open Food Facts answers.
        if (m.equals("GET") && p.length == 4 && p[0].equals("api") && p[1].equals("v2") && p[2].equals("product")
                && p[3].endsWith(".json")) {
            String barcode = p[3].substring(0, p[3].length() - 5);
            JsonObject r = new JsonObject();
            r.addProperty("code", barcode);
            JsonElement product = products.get(barcode);
            if (product == null) {
                r.addProperty("status", 0);
                r.addProperty("status_verbose", "product not found");
                return res(404, r);
            }
            // Any query string, such as a fields list, is ignored here, and the whole stored
            // product is returned; Open Food Facts, by contrast, cuts the product down to the
            // fields asked for.
            r.add("product", product);
            r.addProperty("status", 1);
            r.addProperty("status_verbose", "product found");
            return res(200, r);
        }

        if (apiKey != null && !apiKey.equals(ex.getRequestHeaders().getFirst("X-API-Key")))
            return res(401, Map.of("detail", "Invalid API key"));

        String key = m + " " + p[0] + (p.length > 1 ? "/" + (p[1].equals("search") ? "search" : "*") : "");
        switch (key) {
            case "GET version":
                return res(200, Map.of("versionCode", versionCode, "versionName", versionName));

            case "GET foods":
                return res(200, foods);
            case "GET foods/search": {
                String needle = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return res(200, foods.stream().filter(f -> str(f, "name").toLowerCase(Locale.ROOT).contains(needle)).toList());
            }
            case "GET foods/*": {
                JsonObject f = find(foods, "barcode", p[1]);
                return f == null ? notFound() : res(200, f);
            }
            case "POST foods": {
                // One food per barcode, or per name without one: a repeated create (the app re-pushes recipe foods on
                // every save and heal) replaces the stored food under its id.
                JsonObject f = read(ex);
                JsonObject old = str(f, "barcode").isEmpty() ? find(foods, "name", str(f, "name")) : find(foods, "barcode", str(f, "barcode"));
                f.addProperty("id", old != null ? old.get("id").getAsInt() : nextFoodId++);
                if (old != null) foods.set(foods.indexOf(old), f); else foods.add(f);
                return res(200, f);
            }
            case "PUT foods": {
                JsonObject f = q.containsKey("barcode") ? find(foods, "barcode", q.get("barcode"))
                        : q.containsKey("name") ? find(foods, "name", q.get("name")) : null;
                if (f == null) return notFound();
                JsonObject n = read(ex);
                n.addProperty("id", f.get("id").getAsInt());
                foods.set(foods.indexOf(f), n);
                return res(200, n);
            }
            case "DELETE foods":
                foods.removeIf(f -> str(f, "name").equals(q.get("name")));
                return res(204, null);

            case "GET logs/*":
                return res(200, logs.stream().filter(l -> str(l, "user").equals(p[1])
                        && (!q.containsKey("date") || str(l, "date").equals(q.get("date")))).toList());
            case "POST logs": {
                JsonObject l = read(ex);
                l.addProperty("id", nextLogId++);
                l.addProperty("created_at", Instant.now().toString());
                logs.add(l);
                return res(200, l);
            }
            case "DELETE logs/*":
                logs.removeIf(l -> str(l, "id").equals(p[1]));
                return res(204, null);

            case "GET goals/*":
                return goals.containsKey(p[1]) ? res(200, goals.get(p[1])) : notFound();
            case "PUT goals/*": {
                JsonObject g = read(ex);
                goals.put(p[1], g);
                return res(200, g);
            }

            case "GET recipes":
                return res(200, recipes);
            case "PUT recipes": {
                JsonObject r = read(ex);
                r.addProperty("updated_at", Instant.now().toString());
                recipes.removeIf(o -> str(o, "name").equals(str(r, "name")));
                recipes.add(r);
                return res(200, r);
            }
            case "DELETE recipes":
                recipes.removeIf(r -> str(r, "name").equals(q.get("name")));
                return res(204, null);

            default:
                return notFound();
        }
    }

    private static Object[] res(int code, Object body) { return new Object[] {code, body}; }

    private static Object[] notFound() { return res(404, Map.of("detail", "Not found")); }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) if (Objects.equals(str(o, field), value)) return o;
        return null;
    }

    private static JsonObject read(HttpExchange ex) throws IOException {
        try (InputStreamReader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Args: [port]; system properties stubs.apiKey, stubs.versionCode, stubs.versionName, stubs.products. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(Integer.getInteger("stubs.versionCode", 1),
                System.getProperty("stubs.versionName", "1.0"), System.getProperty("stubs.apiKey"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }
}
