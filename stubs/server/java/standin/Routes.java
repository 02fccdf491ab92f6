package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's server: which handler answers which request. A request is found by
 * its path (without the leading slash, doubled slashes read as one) and its "action" parameter;
 * on(path, null, h) takes any action of that path, onMethod adds the HTTP method to the key, and a
 * path that ends in "*" takes every path that starts with what stands before it. Several parts
 * may register the same path and action (a shared endpoint whose requests differ by another
 * parameter, such as "page" or "source"): each is asked in the order of Parts, and one that does
 * not serve the request returns NEXT; then the path's handler of any action, then a prefix route.
 */
public final class Routes {

    /** Returned by a handler that leaves the request to the next handler of the same key. */
    public static final Object NEXT = new Object();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();

    /** The sign-in of one grant type of the token endpoint: the user's id, or null when refused. */
    public interface Grant {
        String userId(Request request) throws Exception;
    }

    public void on(String path, String action, Handler handler) {
        if (path.endsWith("*")) {
            String prefix = Request.normalize(path.substring(0, path.length() - 1));
            Handler before = prefixes.get(prefix);
            prefixes.put(prefix, before == null ? handler : r -> {
                Object answer = before.handle(r);
                return answer == NEXT ? handler.handle(r) : answer;
            });
            return;
        }
        String key = Request.normalize(path) + "#" + (action == null ? "*" : action);
        Handler before = handlers.get(key);
        handlers.put(key, before == null ? handler : r -> {
            Object answer = before.handle(r);
            return answer == NEXT ? handler.handle(r) : answer;
        });
    }

    public void onMethod(String method, String path, Handler handler) {
        on(path, "@" + method, handler);
    }

    public void grant(String grantType, Grant grant) {
        grants.put(grantType, grant);
    }

    Grant grant(String grantType) {
        return grants.get(grantType);
    }

    /** The handlers that may answer the request, most particular first: each is asked while the one before returns NEXT. */
    Handler find(Request request) {
        java.util.List<Handler> chain = new java.util.ArrayList<>();
        chain.add(handlers.get(request.path + "#@" + request.method));
        if (request.action != null) chain.add(handlers.get(request.path + "#" + request.action));
        chain.add(handlers.get(request.path + "#*"));
        String longest = null;
        for (String prefix : prefixes.keySet()) {
            if (request.path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) longest = prefix;
        }
        if (longest != null) chain.add(prefixes.get(longest));
        chain.removeIf(java.util.Objects::isNull);
        if (chain.isEmpty()) return null;
        return r -> {
            Object answer = NEXT;
            for (int i = 0; i < chain.size() && answer == NEXT; i++) answer = chain.get(i).handle(r);
            return answer;
        };
    }
}
