package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the platform's server: its data, in memory. Each file stubs/server/data/PART.json is
 * an object whose members are named collections (mostly arrays of objects with an "id"); no two
 * files may name the same collection. reset() reloads the files; the issued tokens stay.
 */
public final class Store {

    private final Path dataDir;
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Object> files = new HashMap<>();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
    }

    /** Loads every data file again, dropping what the requests wrote. */
    public synchronized void reset() throws IOException {
        data.clear();
        files.clear();
        List<Path> paths;
        try (Stream<Path> s = Files.list(dataDir)) {
            paths = s.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path p : paths) {
            JsonObject part = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                if (data.put(e.getKey(), e.getValue()) != null) {
                    throw new IllegalStateException(p.getFileName() + ": collection " + e.getKey() + " is named by another file");
                }
            }
        }
    }

    /** A collection that is an array (made empty when missing). */
    public synchronized JsonArray list(String name) {
        JsonElement e = data.get(name);
        if (e == null) {
            e = new JsonArray();
            data.put(name, e);
        }
        return e.getAsJsonArray();
    }

    /** A collection that is one object (made empty when missing). */
    public synchronized JsonObject object(String name) {
        JsonElement e = data.get(name);
        if (e == null) {
            e = new JsonObject();
            data.put(name, e);
        }
        return e.getAsJsonObject();
    }

    /** The first object of the list whose field equals value (compared as strings), or null. */
    public synchronized JsonObject find(String list, String field, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    /** Like find, but a missing item is answered with 404. */
    public JsonObject get(String list, String field, Object value) {
        JsonObject o = find(list, field, value);
        if (o == null) throw new Reply.Refusal(404, list + " has no " + field + "=" + value);
        return o;
    }

    /** The objects of the list that pass the test, in order. */
    public synchronized List<JsonObject> where(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) {
            if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** One more than the largest numeric "id" of the list. */
    public synchronized long nextId(String list) {
        long max = 0;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) {
                try {
                    max = Math.max(max, o.get("id").getAsLong());
                } catch (RuntimeException notNumber) {
                    // ids that are not numbers don't count
                }
            }
        }
        return max + 1;
    }

    /** Adds the object to the list and gives it the next id when it has none. */
    public synchronized JsonObject add(String list, JsonObject item) {
        if (!item.has("id")) item.addProperty("id", nextId(list));
        list(list).add(item);
        return item;
    }

    /** Removes the objects of the list whose field equals value; answers how many went. */
    public synchronized int remove(String list, String field, Object value) {
        JsonArray array = list(list);
        int removed = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonObject o = array.get(i).getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** A page of items: from offset, at most limit (limit below 1: all the rest). */
    public static JsonArray page(List<JsonObject> items, int offset, int limit) {
        JsonArray out = new JsonArray();
        int end = limit < 1 ? items.size() : Math.min(items.size(), offset + limit);
        for (int i = Math.max(0, offset); i < end; i++) out.add(items.get(i));
        return out;
    }

    /** Binary blobs (uploaded files) by key; kept in memory only. */
    public synchronized void putFile(String key, Object file) {
        files.put(key, file);
    }

    public synchronized Object file(String key) {
        return files.get(key);
    }

    synchronized void issue(String token, String refresh, String userId) {
        tokens.put(token, userId);
        refreshTokens.put(refresh, userId);
    }

    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    public synchronized String userOfRefresh(String refresh) {
        return refreshTokens.get(refresh);
    }

    synchronized boolean revoke(String token, String refresh) {
        boolean a = token != null && tokens.remove(token) != null;
        boolean b = refresh != null && refreshTokens.remove(refresh) != null;
        return a || b;
    }
}
