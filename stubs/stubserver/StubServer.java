// Stand-in for the app's backend (accounts and sync, inspirations, content databases, outreach form, church search): a small in-memory HTTP server on a loopback port.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Routes (paths relative to the app's backend_url):
 * POST users, POST users/login, GET|POST users/me (Basic auth), GET inspirations, GET databases,
 * GET databases/{lang}.zip, POST send_email.php, GET messages, GET churches?lat=&lng=[&radius=km][&max=n].
 * Data files are read relative to the working directory (the project root).
 */
public class StubServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "which_faith", "is_of_faith", "faith_engagement", "user_timezone"};
    private static final String DATA_DIR = "stubs/stubserver/";

    private final HttpServer server;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> facebookIds = new HashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, File> databases = new LinkedHashMap<>();
    private final Map<String, Long> databaseVersions = new HashMap<>();
    private final JsonArray churches;

    public StubServer(int port) throws IOException {
        churches = readJson("churches.json");
        databases.put("en", new File("src/main/assets/DB/garlatra_db_en.zip"));
        databases.put("es", new File(DATA_DIR + "db/garlatra_db_es.zip"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The outreach messages received so far (to, subject, body). */
    public synchronized List<Map<String, String>> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Overrides a language's database version (ms; by default the zip's modification time). */
    public synchronized void setDatabaseVersion(String langCode, long version) {
        databaseVersions.put(langCode, version);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            String body = new String(readAll(exchange.getRequestBody()), UTF8);
            if (route.equals("POST /users")) {
                json(exchange, 201, createUser(GSON.fromJson(body, JsonObject.class)));
            } else if (route.equals("POST /users/login")) {
                json(exchange, 200, login(GSON.fromJson(body, JsonObject.class)));
            } else if (route.equals("GET /users/me")) {
                json(exchange, 200, authenticate(exchange));
            } else if (route.equals("POST /users/me")) {
                json(exchange, 200, updateUser(authenticate(exchange), GSON.fromJson(body, JsonObject.class)));
            } else if (route.equals("GET /inspirations")) {
                json(exchange, 200, readJson("inspirations.json"));
            } else if (route.equals("GET /databases")) {
                json(exchange, 200, databaseList());
            } else if (route.startsWith("GET /databases/") && route.endsWith(".zip")) {
                File zip = databases.get(route.substring("GET /databases/".length(), route.length() - ".zip".length()));
                if (zip == null || !zip.isFile())
                    throw new ApiError(404, "rest_no_database");
                send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
            } else if (route.equals("POST /send_email.php")) {
                json(exchange, 200, sendEmail(parseQuery(body)));
            } else if (route.equals("GET /messages")) {
                json(exchange, 200, GSON.toJsonTree(messages));
            } else if (route.equals("GET /churches")) {
                json(exchange, 200, churchesNear(parseQuery(exchange.getRequestURI().getRawQuery())));
            } else {
                throw new ApiError(404, "rest_no_route");
            }
        } catch (ApiError e) {
            json(exchange, e.status, error(e.code));
        } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException | NumberFormatException e) {
            json(exchange, 400, error("rest_invalid_param"));
        }
    }

    // Accounts

    private JsonObject createUser(JsonObject in) {
        String facebookId = string(in, "fb_id");
        if (facebookId != null && facebookIds.containsKey(facebookId))
            return users.get(facebookIds.get(facebookId));

        String username = facebookId != null ? "fb" + facebookId : string(in, "username");
        String password = string(in, "password");
        String email = string(in, "email");
        if (isEmpty(username) || (facebookId == null && isEmpty(password)))
            throw new ApiError(401, "rest_cannot_create_user");
        if (findUser(username) != null)
            throw new ApiError(400, "existing_user_login");
        if (email == null || !EMAIL.matcher(email).matches())
            throw new ApiError(400, "rest_user_invalid_email");
        if (findUser(email) != null)
            throw new ApiError(400, "existing_user_email");

        int id = users.size() + 1;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", username);
        user.addProperty("email", email);
        JsonArray roles = new JsonArray();
        roles.add("subscriber");
        user.add("roles", roles);
        for (String field : PROFILE_FIELDS)
            user.addProperty(field, "");
        user.addProperty("faith_engagement", 1);
        for (String field : new String[]{"user_timezone", "bible_format", "bible_bookmark", "simplefavorites_status", "user_inspiration"})
            user.add(field, JsonNull.INSTANCE);
        user.add("simplefavorites", new JsonArray());
        copyProfile(user, in);
        merge(user, in);

        users.put(id, user);
        passwords.put(id, password);
        if (facebookId != null)
            facebookIds.put(facebookId, id);
        return user;
    }

    private JsonObject login(JsonObject in) {
        JsonObject user = findUser(string(in, "username"));
        String password = string(in, "password");
        if (user == null || password == null || !password.equals(passwords.get(user.get("id").getAsInt())))
            throw new ApiError(401, "rest_not_logged_in");
        merge(user, in);
        return user;
    }

    private JsonObject updateUser(JsonObject user, JsonObject in) {
        String email = string(in, "email");
        if (email != null && !email.equalsIgnoreCase(user.get("email").getAsString())
                && (!EMAIL.matcher(email).matches() || findUser(email) != null))
            throw new ApiError(400, "rest_user_invalid_email");
        if (email != null)
            user.addProperty("email", email);
        copyProfile(user, in);
        merge(user, in);
        return user;
    }

    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), UTF8).split(":", 2);
            JsonObject user = findUser(credentials[0]);
            if (user != null && credentials.length == 2 && credentials[1].equals(passwords.get(user.get("id").getAsInt())))
                return user;
        }
        throw new ApiError(401, "rest_not_logged_in");
    }

    /** A user by user name or email, ignoring case. */
    private JsonObject findUser(String login) {
        for (JsonObject user : users.values()) {
            if (login != null && (login.equalsIgnoreCase(string(user, "username")) || login.equalsIgnoreCase(string(user, "email"))))
                return user;
        }
        return null;
    }

    private static void copyProfile(JsonObject user, JsonObject in) {
        for (String field : PROFILE_FIELDS) {
            if (in.has(field) && !in.get(field).isJsonNull())
                user.add(field, in.get(field));
        }
    }

    /** Takes the synced fields that are newer than the stored ones. */
    private static void merge(JsonObject user, JsonObject in) {
        if (in.get("bible_format") instanceof JsonObject) {
            JsonObject stored = child(user, "bible_format");
            for (Map.Entry<String, JsonElement> chapter : in.getAsJsonObject("bible_format").entrySet()) {
                if (!chapter.getValue().isJsonObject())
                    continue;
                JsonObject storedChapter = child(stored, chapter.getKey());
                for (Map.Entry<String, JsonElement> verse : chapter.getValue().getAsJsonObject().entrySet()) {
                    if (!verse.getValue().isJsonObject())
                        continue;
                    JsonObject inVerse = verse.getValue().getAsJsonObject();
                    JsonObject storedVerse = child(storedChapter, verse.getKey());
                    for (String field : inVerse.keySet()) {
                        String updated = field + "_last_update";
                        if (!field.endsWith("_last_update") && (!storedVerse.has(field) || time(inVerse, updated) >= time(storedVerse, updated))) {
                            storedVerse.add(field, inVerse.get(field));
                            if (inVerse.has(updated))
                                storedVerse.add(updated, inVerse.get(updated));
                        }
                    }
                }
            }
        }
        for (String field : new String[]{"bible_bookmark", "user_inspiration"}) {
            if (in.get(field) instanceof JsonObject && (!(user.get(field) instanceof JsonObject)
                    || time(in.getAsJsonObject(field), "last_update") >= time(user.getAsJsonObject(field), "last_update")))
                user.add(field, in.get(field));
        }
        if (in.get("simplefavorites_status") instanceof JsonObject) {
            JsonObject stored = child(user, "simplefavorites_status");
            JsonArray favorites = user.getAsJsonArray("simplefavorites");
            for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject("simplefavorites_status").entrySet()) {
                JsonObject status = entry.getValue().getAsJsonObject();
                if (stored.has(entry.getKey()) && time(status, "status_last_update") < time(stored.getAsJsonObject(entry.getKey()), "status_last_update"))
                    continue;
                stored.add(entry.getKey(), status);
                JsonPrimitive churchId = new JsonPrimitive(Integer.parseInt(entry.getKey()));
                favorites.remove(churchId);
                if ("[ADDED]".equals(string(status, "status")))
                    favorites.add(churchId);
            }
        }
    }

    // Content

    private JsonObject databaseList() {
        JsonObject list = new JsonObject();
        for (Map.Entry<String, File> database : databases.entrySet()) {
            File zip = database.getValue();
            if (!zip.isFile())
                continue;
            JsonObject info = new JsonObject();
            Long version = databaseVersions.get(database.getKey());
            info.addProperty("version", version != null ? version : zip.lastModified());
            info.addProperty("size", zip.length());
            list.add(database.getKey(), info);
        }
        return list;
    }

    private JsonObject sendEmail(Map<String, String> form) {
        Map<String, String> message = new LinkedHashMap<>();
        for (String field : new String[]{"to", "subject", "body"}) {
            if (isEmpty(form.get(field)))
                throw new ApiError(400, "missing_" + field);
            message.put(field, form.get(field));
        }
        messages.add(message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "sent");
        answer.addProperty("id", messages.size());
        return answer;
    }

    /** Churches within the radius (km, default 100) of the point, nearest first, at most max (default 25). */
    private JsonArray churchesNear(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lng = Double.parseDouble(query.get("lng"));
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 100;
        int max = query.containsKey("max") ? Integer.parseInt(query.get("max")) : 25;

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : churches) {
            JsonObject church = element.getAsJsonObject().deepCopy();
            double distance = distanceKm(lat, lng, church.get("lat").getAsDouble(), church.get("lng").getAsDouble());
            if (distance > radius)
                continue;
            church.addProperty("distance", Math.round(distance * 100) / 100.0);
            int favorites = 0;
            for (JsonObject user : users.values()) {
                if (user.getAsJsonArray("simplefavorites").contains(church.get("id")))
                    favorites++;
            }
            church.addProperty("favorite_count", favorites);
            found.add(church);
        }
        found.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray result = new JsonArray();
        for (JsonObject church : found.subList(0, Math.min(max, found.size())))
            result.add(church);
        return result;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // Helpers

    private static JsonObject child(JsonObject parent, String key) {
        if (!(parent.get(key) instanceof JsonObject))
            parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private static double time(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsDouble() : 0;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JsonObject error(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", code.replace('_', ' '));
        return error;
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].length() > 0)
                    values.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return values;
    }

    /** A data file of this folder (its first line is a // comment, which Gson's lenient parser skips). */
    private static JsonArray readJson(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(DATA_DIR + name).toPath()), UTF8), JsonArray.class);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; )
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }
}
