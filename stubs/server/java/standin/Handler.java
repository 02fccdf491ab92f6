package standin;

/**
 * Stand-in for the platform's server: one endpoint's answer, computed from the request and the
 * store. It returns a JsonElement (sent as JSON), a String (sent as text or HTML), a byte[] or a
 * Reply.
 */
public interface Handler {
    Object handle(Request request) throws Exception;
}
