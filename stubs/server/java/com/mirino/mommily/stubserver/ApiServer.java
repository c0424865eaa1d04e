/*
 * Stand-in for the Mommily app's web API, written for this project so the app and its tests have a
 * server to talk to. It is not the real service: it serves the shipped mommily-api-data.json and
 * keeps everything the calls store in memory until stop().
 */
package com.mirino.mommily.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the API under /api/ and the placeholder images under /images/. Every start() loads a fresh
 * copy of the data, so state never carries over between servers.
 */
public class ApiServer {
    private static final String DATA = "/mommily-api-data.json";
    // Index = category id; names as in CategoryHelper.
    private static final String[] CATEGORY_NAMES = {"", "Baby Needs Stores", "Breastfeeding Stations",
            "Baby Changing Stations", "Playgrounds", "Other Lifestyle Needs", "Early Learning Centers", "Events"};
    private static final String[] BADGE_TITLES = {"", "Baby Needs Explorer", "Breastfeeding Explorer",
            "Baby Changing Explorer", "Playground Explorer", "Lifestyle Explorer", "Early Learning Explorer", "Events Explorer"};
    private static final int BADGE_STEP = 20, MORE_LIMIT = 20, RECENT_LIMIT = 10;

    private final HttpServer server;
    private final String base;
    private final Map<Integer, JsonObject> locations = new LinkedHashMap<>();
    private final Map<Integer, double[]> votes = new HashMap<>(); // location id -> {sum, count}
    private final List<JsonObject> ratings = new ArrayList<>(); // every rating given, with its check-in flag
    private final Map<String, String> notes = new HashMap<>();
    private final JsonArray ads;
    private final JsonArray accounts;
    private int nextPinId = 1001;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        InetSocketAddress bound = server.getAddress();
        String host = bound.getAddress().getHostAddress();
        base = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + bound.getPort() + "/";

        JsonObject data;
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream(DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        ads = data.getAsJsonArray("ads");
        accounts = data.getAsJsonArray("accounts");
        // Image paths in the data are relative; expand them to this server's address.
        for (JsonElement ad : ads) absolute(ad.getAsJsonObject(), "ImageUrl");
        for (JsonElement e : data.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject();
            for (JsonElement g : location.getAsJsonArray("gallery")) absolute(g.getAsJsonObject(), "Url");
            locations.put(location.get("id").getAsInt(), location);
            // The shipped rating counts as one vote.
            votes.put(location.get("id").getAsInt(), new double[]{location.get("rating").getAsDouble(), 1});
        }
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (loopback) at the given port; 0 picks a free one. */
    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API root, e.g. "http://127.0.0.1:8765/api/", ready for ConnectionHandler.BASE_URL. */
    public String getApiUrl() {
        return base + "api/";
    }

    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Mommily stand-in API at " + api.getApiUrl() + " (Ctrl+C to stop)");
    }

    /** Thrown to answer with an error status. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.matches("/images/[\\w-]+\\.png") && ex.getRequestMethod().equals("GET")) {
                body = resource(path);
                type = "image/png";
            } else {
                body = route(ex.getRequestMethod(), path, params(ex)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = result(false, f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = result(false, e.toString()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> p) {
        switch (method + " " + path) {
            case "GET /api/ads":
                return ads;
            case "GET /api/locations":
                return allLocations(account(p));
            case "GET /api/locations/top":
                return nearest(p, Integer.MAX_VALUE);
            case "GET /api/locations/more":
                return nearest(p, MORE_LIMIT);
            case "GET /api/gallery":
                return location(p.get("location")).get("gallery");
            case "POST /api/rate":
                return rate(p);
            case "POST /api/visit":
                return visit(p);
            case "GET /api/notes":
            case "POST /api/notes":
                return notes(method.equals("POST"), p);
            case "POST /api/signup":
                return signUp(p);
            case "POST /api/login":
                return login(p);
            case "GET /api/pins/saved":
                return pins(account(p), "saved", "Saved");
            case "GET /api/pins/recent":
                return pins(account(p), "recent", "Recent");
            case "GET /api/pins/submitted":
                JsonObject user = account(p);
                return user == null ? new JsonArray() : user.getAsJsonArray("submitted");
            case "POST /api/pins/submit":
                return submitPin(p);
            case "POST /api/pins/delete":
                return deletePin(p);
            case "GET /api/badges":
                return badges(account(p));
        }
        if (method.equals("GET") && path.matches("/api/locations/\\d+")) {
            return location(path.substring("/api/locations/".length()));
        }
        throw new Fail(404, "Unknown path " + method + " " + path);
    }

    // ---- calls ----

    /** Every location, with this user's notes filled in where there are any. */
    private JsonArray allLocations(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject location : locations.values()) {
            JsonObject copy = location.deepCopy();
            String note = user == null ? null : notes.get(user.get("id") + ":" + location.get("id"));
            if (note != null) copy.addProperty("notes", note);
            list.add(copy);
        }
        return list;
    }

    /** The category's locations, nearest to latitude/longitude first, with distanceToMe in whole km. */
    private JsonArray nearest(Map<String, String> p, int limit) {
        double latitude = number(p, "latitude"), longitude = number(p, "longitude");
        int category = (int) number(p, "category");
        if (category < 1 || category > 7) throw new Fail(400, "Unknown category " + category);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject location : locations.values()) {
            if (!Arrays.asList(location.get("categories").getAsString().split(",")).contains(String.valueOf(category))) continue;
            JsonObject coordinate = location.getAsJsonObject("coordinate");
            JsonObject copy = location.deepCopy();
            copy.addProperty("distanceToMe", distance(latitude, longitude,
                    coordinate.get("latitude").getAsDouble(), coordinate.get("longitude").getAsDouble()));
            found.add(copy);
        }
        found.sort(Comparator.comparingDouble(l -> l.get("distanceToMe").getAsDouble()));
        JsonArray list = new JsonArray();
        for (JsonObject location : found.subList(0, Math.min(limit, found.size()))) {
            location.addProperty("distanceToMe", (int) location.get("distanceToMe").getAsDouble());
            list.add(location);
        }
        return list;
    }

    /** Adds a vote to the location's average (rounded to 2 decimals); the check-in flag is kept with the rating. */
    private JsonObject rate(Map<String, String> p) {
        JsonObject location = location(p.get("location"));
        double rating = number(p, "rating");
        if (rating < 0 || rating > 5) throw new Fail(400, "Rating must be 0 to 5");
        JsonObject user = account(p);
        if (user == null) return result(false, "Unknown user");
        int id = location.get("id").getAsInt();
        double[] vote = votes.get(id);
        vote[0] += rating;
        vote[1]++;
        location.addProperty("rating", Math.round(vote[0] / vote[1] * 100) / 100.0);
        JsonObject record = new JsonObject();
        record.add("user", user.get("id"));
        record.addProperty("location", id);
        record.addProperty("rating", rating);
        record.addProperty("comment", p.getOrDefault("comment", ""));
        record.addProperty("checkin", Boolean.parseBoolean(p.get("checkin")));
        ratings.add(record);
        return result(true, null);
    }

    /** Makes the location the user's most recent pin and counts it toward the badges. */
    private JsonObject visit(Map<String, String> p) {
        JsonElement id = location(p.get("location")).get("id");
        JsonObject user = account(p);
        if (user == null) return result(false, "Unknown user");
        JsonArray recent = user.getAsJsonArray("recent");
        recent.remove(id);
        JsonArray updated = new JsonArray();
        updated.add(id);
        for (int i = 0; i < recent.size() && updated.size() < RECENT_LIMIT; i++) updated.add(recent.get(i));
        user.add("recent", updated);
        user.getAsJsonArray("visits").add(id);
        return result(true, null);
    }

    /** Reads (GET) or replaces (POST) the user's notes for a location. */
    private JsonObject notes(boolean save, Map<String, String> p) {
        JsonElement id = location(p.get("location")).get("id");
        JsonObject user = account(p);
        if (user == null) return result(false, "Unknown user");
        String key = user.get("id") + ":" + id;
        if (save) {
            notes.put(key, p.getOrDefault("notes", ""));
            return result(true, null);
        }
        JsonObject reply = result(true, null);
        reply.addProperty("notes", notes.getOrDefault(key, ""));
        return reply;
    }

    private JsonObject signUp(Map<String, String> p) {
        String first = p.getOrDefault("firstName", "").trim(), last = p.getOrDefault("lastName", "").trim();
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        if (first.isEmpty() || last.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return result(false, "First name, last name, email and password are all required.");
        }
        int id = 0;
        for (JsonElement e : accounts) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email)) {
                return result(false, "An account with this email already exists.");
            }
            id = Math.max(id, account.get("id").getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", id + 1);
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("firstName", first);
        account.addProperty("lastName", last);
        for (String list : new String[]{"saved", "recent", "visits", "submitted"}) account.add(list, new JsonArray());
        accounts.add(account);
        return result(true, null);
    }

    private JsonObject login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        for (JsonElement e : accounts) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email) && account.get("password").getAsString().equals(password)) {
                JsonObject reply = result(true, null);
                reply.add("id", account.get("id"));
                reply.addProperty("fullName", account.get("firstName").getAsString() + " " + account.get("lastName").getAsString());
                return reply;
            }
        }
        return result(false, null);
    }

    /** Pins built from the location ids in one of the user's lists. */
    private JsonArray pins(JsonObject user, String list, String status) {
        JsonArray pins = new JsonArray();
        if (user == null) return pins;
        for (JsonElement id : user.getAsJsonArray(list)) {
            JsonObject location = locations.get(id.getAsInt());
            if (location == null) continue;
            JsonObject pin = new JsonObject();
            pin.add("Id", id);
            pin.addProperty("Status", status);
            pin.add("Name", location.get("name"));
            pin.add("Address", location.get("address"));
            pin.add("Categories", location.get("categories"));
            pins.add(pin);
        }
        return pins;
    }

    /** Stores the pin as Pending among the user's submitted pins. */
    private JsonObject submitPin(Map<String, String> p) {
        double latitude = number(p, "latitude"), longitude = number(p, "longitude");
        JsonObject user = account(p);
        if (user == null) return result(false, "Unknown user");
        JsonObject pin = new JsonObject();
        pin.addProperty("Id", nextPinId++);
        pin.addProperty("Status", "Pending");
        pin.addProperty("Name", p.getOrDefault("name", ""));
        pin.addProperty("Address", p.getOrDefault("address", ""));
        pin.addProperty("Categories", p.getOrDefault("categories", ""));
        pin.addProperty("Latitude", latitude);
        pin.addProperty("Longitude", longitude);
        user.getAsJsonArray("submitted").add(pin);
        return result(true, null);
    }

    /** Takes a location id off the user's saved and recent pins; success says whether it was there. */
    private JsonObject deletePin(Map<String, String> p) {
        JsonElement id = new JsonPrimitive((int) number(p, "pin"));
        JsonObject user = account(p);
        if (user == null) return result(false, "Unknown user");
        boolean removed = user.getAsJsonArray("saved").remove(id);
        removed |= user.getAsJsonArray("recent").remove(id);
        return result(removed, removed ? null : "Not a saved or recent pin");
    }

    /** One badge per category: BADGE_STEP per visit in that category, at most 100. */
    private JsonArray badges(JsonObject user) {
        int[] visits = new int[8];
        if (user != null) {
            for (JsonElement id : user.getAsJsonArray("visits")) {
                JsonObject location = locations.get(id.getAsInt());
                for (String category : location.get("categories").getAsString().split(",")) {
                    visits[Integer.parseInt(category)]++;
                }
            }
        }
        JsonArray badges = new JsonArray();
        for (int c = 1; c <= 7; c++) {
            int progress = Math.min(100, visits[c] * BADGE_STEP);
            JsonObject category = new JsonObject();
            category.addProperty("Name", CATEGORY_NAMES[c]);
            category.addProperty("Id", c);
            JsonObject badge = new JsonObject();
            badge.addProperty("Title", progress > 0 ? BADGE_TITLES[c] : "");
            badge.add("Category", category);
            badge.addProperty("Progress", progress);
            badges.add(badge);
        }
        return badges;
    }

    // ---- helpers ----

    private JsonObject location(String id) {
        JsonObject location = id != null && id.matches("\\d{1,9}") ? locations.get(Integer.parseInt(id)) : null;
        if (location == null) throw new Fail(404, "Unknown location " + id);
        return location;
    }

    /** The account named by the "user" parameter, or null when there is none. */
    private JsonObject account(Map<String, String> p) {
        for (JsonElement e : accounts) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("user"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(p.get(name));
        } catch (RuntimeException e) {
            throw new Fail(400, "Missing or bad " + name);
        }
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        if (message != null) reply.addProperty("message", message);
        return reply;
    }

    private void absolute(JsonObject object, String field) {
        String url = object.get(field).getAsString();
        if (!url.startsWith("http")) object.addProperty(field, base + url);
    }

    /** Haversine distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Query parameters, plus the form-encoded body of a POST. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String form = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pairs : new String[]{query == null ? "" : query, form}) {
            for (String pair : pairs.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] resource(String path) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(path);
        if (in == null) throw new Fail(404, "No image " + path);
        try (InputStream stream = in) {
            return read(stream);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
