// Stand-in for the guide's web backend: in-memory state loaded from stubs/server/seed.json.
package guideserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The whole state of the stand-in: the seed tree (portal, categories, companies, users...) plus
 * what requests add to it (tokens, counters, uploads). Every array of the seed is a list of
 * objects with a numeric "id".
 */
class Data {

    static final String SEED = "stubs/server/seed.json";
    static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject db;
    /** authentication token -> user id */
    final Map<String, Long> tokens = new HashMap<>();
    /** uploaded files by the path they are served at */
    final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Data(JsonObject db) {
        this.db = db;
    }

    static Data load() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            return new Data(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    // ---- collections -------------------------------------------------------------------------

    JsonObject root(String name) {
        return db.getAsJsonObject(name);
    }

    JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    List<JsonObject> where(String name, String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) {
            if (lng(o, key) == value) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject find(String name, long id) {
        for (JsonObject o : all(name)) {
            if (lng(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    boolean remove(String name, long id) {
        JsonArray array = list(name);
        for (int i = 0; i < array.size(); i++) {
            if (lng(array.get(i).getAsJsonObject(), "id") == id) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Adds the object to the collection under the next free id and returns that id. */
    long insert(String name, JsonObject o) {
        long max = 0;
        for (JsonObject e : all(name)) {
            max = Math.max(max, lng(e, "id"));
        }
        long id = max + 1;
        o.addProperty("id", id);
        list(name).add(o);
        return id;
    }

    /** Increments a numeric field and returns the new value. */
    long count(JsonObject o, String key) {
        long value = lng(o, key) + 1;
        o.addProperty(key, value);
        return value;
    }

    // ---- users and tokens --------------------------------------------------------------------

    JsonObject userByEmail(String email) {
        for (JsonObject u : all("users")) {
            if (str(u, "email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    String issueToken(long user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        tokens.put(sb.toString(), user);
        return sb.toString();
    }

    /** The user the token was issued to, or 0. */
    long owner(String token) {
        Long user = token == null ? null : tokens.get(token);
        return user == null ? 0 : user;
    }

    boolean hasPhoto(long user) {
        JsonObject u = find("users", user);
        return u != null && (bool(u, "photo") || files.containsKey("/files/usuario/" + user + ".png"));
    }

    String userName(long user) {
        JsonObject u = find("users", user);
        return u == null ? "Anônimo" : str(u, "name");
    }

    // ---- values ------------------------------------------------------------------------------

    static String now() {
        return LocalDateTime.now(ZONE).format(STAMP);
    }

    static LocalDateTime time(String stamp) {
        return LocalDateTime.parse(stamp, STAMP);
    }

    /** ISO-8601 with offset, which Gson parses into a Date with or without a date pattern set. */
    static String iso(String stamp) {
        return time(stamp).atZone(ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    /** A JSON object from key/value pairs; values are String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    /** Copies the listed keys; missing ones become "" so the app never reads a null string. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = src.get(k);
            o.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
        }
        return o;
    }

    static JsonObject result(boolean success, String dialog) {
        return obj("success", success, "dialog", dialog);
    }

    /** Lower-case words without accents, for search matching. */
    static String fold(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD);
        return n.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** True when every word of the query appears in the text. */
    static boolean matches(String query, String text) {
        String t = fold(text);
        boolean any = false;
        for (String w : fold(query).split("[^a-z0-9]+")) {
            if (w.isEmpty()) {
                continue;
            }
            any = true;
            if (!t.contains(w)) {
                return false;
            }
        }
        return any;
    }

    static String slug(String s) {
        return fold(s).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    /** "R$ 1.234,50", "12,5" or "12.5" to a number; unparsable text gives 0. */
    static double money(String s) {
        String t = s == null ? "" : s.replaceAll("[^0-9,.]", "");
        if (t.contains(",")) {
            t = t.replace(".", "").replace(",", ".");
        }
        try {
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
