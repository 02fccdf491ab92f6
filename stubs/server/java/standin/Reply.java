/*
 * Builds answers of status, content type and body; of() types a handler's result as JSON, raw
 * bytes, HTML when text starts with "<", else plain text.
 */
package standin;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** Stand-in for the platform's server: an answer with its status and content type. */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply of(Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (result instanceof JsonElement) {
            return new Reply(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (result instanceof byte[]) return new Reply(200, "application/octet-stream", (byte[]) result);
        String text = result == null ? "" : result.toString();
        String type = text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Thrown by a handler to answer with this reply at once (401, 403, 404, ...). */
    public static final class Refusal extends RuntimeException {
        final Reply reply;

        public Refusal(int status, String text) {
            super(text);
            reply = status(status, text);
        }
    }
}
