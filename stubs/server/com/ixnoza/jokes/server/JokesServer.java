// Stand-in for the app's jokes server: in-memory data seeded from stubs/server/seed.json, served on 127.0.0.1.
package com.ixnoza.jokes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JokesServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Path imgDir;
    private final JsonObject users = new JsonObject();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> jokes = new ArrayList<>();
    private final List<JsonObject> photos = new ArrayList<>();

    private JokesServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"), "server");
        imgDir = dir.resolve("img");
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.add(user.getAsJsonObject().get("userId").getAsString(), user);
        }
        addAll(seed.getAsJsonArray("categories"), categories);
        addAll(seed.getAsJsonArray("jokes"), jokes);
        addAll(seed.getAsJsonArray("photos"), photos);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static JokesServer start(int port) throws IOException {
        return new JokesServer(port);
    }

    public String host() {
        return base() + "jokes/index.php?r=";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void addAll(JsonArray array, List<JsonObject> list) {
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/index.php")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JsonElement request = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonObject answer = answer(route(exchange.getRequestURI().getRawQuery()),
                    request != null && request.isJsonObject() ? request.getAsJsonObject() : new JsonObject());
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = path.startsWith("/img/") ? imgDir.resolve(path.substring(5)).normalize() : null;
        if (file != null && "GET".equals(exchange.getRequestMethod()) && file.startsWith(imgDir.normalize())
                && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String route(String query) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("r=")) {
                String r = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                return r.substring(r.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    private synchronized JsonObject answer(String route, JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        switch (route) {
            case "getcategoriesnew":
                answer.add("categories", list(categories, null, null, null));
                return answer;
            case "getjokesnew":
                answer.add("jokes", list(jokes, "jokeId", "cat_id", text(request, "catId")));
                return answer;
            case "getphotosnew":
                answer.add("photos", list(photos, "photoId", null, null));
                return answer;
            case "addjoke":
                return addJoke(request);
            case "likejoke":
                return like(jokes, "jokeId", text(request, "jokeId"));
            case "likephoto":
                return like(photos, "photoId", text(request, "photoId"));
            default:
                return failure("unknown route");
        }
    }

    private JsonArray list(List<JsonObject> rows, String idKey, String key, String value) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject row : rows) {
            if (key == null || text(row, key).equals(value)) chosen.add(row);
        }
        if (idKey != null) {
            chosen.sort(Comparator.comparingInt((JsonObject row) -> Integer.parseInt(text(row, idKey))).reversed());
        }
        JsonArray array = new JsonArray();
        for (JsonObject row : chosen) {
            JsonObject copy = row.deepCopy();
            for (String image : new String[]{"catIconUrl", "userImg", "photoImg"}) {
                String name = text(copy, image);
                if (!name.isEmpty() && !name.startsWith("http")) {
                    copy.addProperty(image, base() + (name.startsWith("/") ? name.substring(1) : name));
                }
            }
            array.add(copy);
        }
        return array;
    }

    private JsonObject addJoke(JsonObject request) {
        String text = text(request, "joke").trim();
        String catId = text(request, "catId");
        if (text.isEmpty()) return failure("Joke text is missing");
        if (find(categories, "catId", catId) == null) return failure("Unknown category");
        int maxId = 100;
        for (JsonObject joke : jokes) {
            maxId = Math.max(maxId, Integer.parseInt(text(joke, "jokeId")));
        }
        String userId = text(request, "userId");
        JsonObject user = users.has(userId) ? users.getAsJsonObject(userId) : null;
        JsonObject joke = new JsonObject();
        joke.addProperty("jokeId", String.valueOf(maxId + 1));
        joke.addProperty("userImg", user != null ? text(user, "userImg") : "");
        joke.addProperty("joke", text);
        joke.addProperty("likes", "0");
        joke.addProperty("cat_id", catId);
        joke.addProperty("userName", user != null ? text(user, "userName") : "User " + userId);
        joke.addProperty("uploaded_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        jokes.add(joke);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        return answer;
    }

    private static JsonObject like(List<JsonObject> rows, String key, String id) {
        JsonObject row = find(rows, key, id);
        if (row == null) return failure("Unknown " + key);
        int likes = Integer.parseInt(text(row, "likes")) + 1;
        row.addProperty("likes", String.valueOf(likes));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("likes", likes);
        return answer;
    }

    private static JsonObject find(List<JsonObject> rows, String key, String value) {
        for (JsonObject row : rows) {
            if (!value.isEmpty() && text(row, key).equals(value)) return row;
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    private static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("response", message);
        return answer;
    }
}
