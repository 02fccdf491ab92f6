package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's server: one request, read once. Parameters come from the query, a
 * form body or a JSON object body, in that order; user is the signed-in user of the request's
 * Bearer token (null without one; a token that the stand-in did not issue, or revoked, is refused
 * with 401 before any handler runs).
 */
public final class Request {

    public final String method;
    public final String path;
    public final String action;
    public final String body;
    public final byte[] bytes;
    public final JsonObject user;
    public final Store store;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final HttpExchange exchange;
    private JsonElement json;

    Request(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        path = normalize(exchange.getRequestURI().getPath());
        bytes = exchange.getRequestBody().readAllBytes();
        body = new String(bytes, StandardCharsets.UTF_8);
        parse(exchange.getRequestURI().getRawQuery());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String trimmed = body.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                json = JsonParser.parseString(trimmed);
            } catch (RuntimeException notJson) {
                json = null;
            }
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    add(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (type.contains("form-urlencoded") || (!type.contains("multipart") && trimmed.contains("="))) {
            parse(body);
        }
        action = param("action");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ") && !path.equals(Tokens.PATH)) {
            String token = auth.substring(7).trim();
            String userId = store.userOfToken(token);
            if (userId == null) throw new Reply.Refusal(401, "token not valid");
            user = store.find("users", "id", userId);
        } else {
            user = null;
        }
    }

    /** "/a//b.php" and "a/b.php" are the same path. */
    public static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private void parse(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** The parameter's first value, or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Every value of a parameter, and of its array form name[] / name[0], name[1], ... */
    public List<String> params(String name) {
        List<String> all = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (k.equals(name) || k.equals(name + "[]") || k.matches(java.util.regex.Pattern.quote(name) + "\\[\\d+\\]")) {
                all.addAll(e.getValue());
            }
        }
        return all;
    }

    /** The JSON body, or null when the body is not JSON. */
    public JsonElement json() {
        return json;
    }

    /** The address the request came from. */
    public String remoteAddress() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Sets a header of the answer (ETag, Content-Range, ...). */
    public void answerHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /** The signed-in user; without one the request is refused with 401. */
    public JsonObject requireUser() {
        if (user == null) throw new Reply.Refusal(401, "sign-in needed");
        return user;
    }

    /** The signed-in user's id as a string. */
    public String userId() {
        return requireUser().get("id").getAsString();
    }
}
