package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's server (a plain program on the JDK's HTTP server, not the real
 * service). It listens on 127.0.0.1 on a free port over HTTPS (the app turns every "http:" into
 * "https:"), with a certificate made at its start by the JDK's keytool; trustStore() names the
 * file that clients must trust. Its TLS front hands each request to the JDK's HTTP server on
 * another local port, first writing the request line in a form that server reads: a leading
 * "//" as "/", and characters that a URI may not hold ({ } [ ] " ...) percent-encoded. Its data is loaded from stubs/server/data/*.json into a Store;
 * each part's handlers are registered in Parts. A path or action that no handler takes answers 404
 * and is logged.
 */
public final class StandIn {

    public static final String PASSWORD = "standin";
    /** Written in the data before a path of the stand-in ("{standin}/img/a.png"); answers carry its address. */
    public static final String BASE = "{standin}/";

    private final HttpServer server;
    private final ServerSocket front;
    private final Thread accept;
    private final Routes routes = new Routes();
    private final Store store;
    private final Path trustStore;
    private final List<String> misses = Collections.synchronizedList(new ArrayList<>());

    private StandIn(Path dataDir) throws Exception {
        store = new Store(dataDir);
        Path dir = Files.createTempDirectory("standin");
        dir.toFile().deleteOnExit();
        trustStore = dir.resolve("standin.p12");
        trustStore.toFile().deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", trustStore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(trustStore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    Thread t = new Thread(() -> relay(client), "standin-front");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (!front.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-accept");
        accept.setDaemon(true);
        this.accept = accept;
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
            return t;
        }));
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Throwable t) {
                System.err.println("standin: " + exchange.getRequestURI() + ": " + t);
                t.printStackTrace();
                exchange.close();
            }
        });
        new Tokens().register(routes);
        for (Part part : Parts.ALL) part.register(routes);
    }

    /** Starts the stand-in with the JSON files of dataDir as its store. */
    public static StandIn start(Path dataDir) throws Exception {
        StandIn standIn = new StandIn(dataDir);
        standIn.server.start();
        standIn.accept.start();
        return standIn;
    }

    /** The address that mobileApiUrl takes ("https://127.0.0.1:PORT/"). */
    public String baseUrl() {
        return "https://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** The PKCS12 file (password PASSWORD) whose certificate the clients trust. */
    public Path trustStore() {
        return trustStore;
    }

    public Store store() {
        return store;
    }

    /** The requests that found no handler ("METHOD path action"), in order. */
    public List<String> misses() {
        return misses;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        server.stop(0);
    }

    /** One connection of the TLS front: one request, its line rewritten, handed on; then closed. */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            java.io.ByteArrayOutputStream head = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            if (lines.length == 0 || lines[0].isEmpty()) return;
            String[] first = lines[0].split(" ", 3);
            StringBuilder out = new StringBuilder(first[0] + " " + requestTarget(first[1]) + " " + first[2] + "\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream innerOut = inner.getOutputStream();
            innerOut.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            innerOut.flush();
            Thread body = new Thread(() -> {
                try {
                    in.transferTo(innerOut);
                } catch (IOException closed) {
                    // the answer is complete
                }
            }, "standin-body");
            body.setDaemon(true);
            body.start();
            inner.getInputStream().transferTo(c.getOutputStream());
            c.getOutputStream().flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The request target as the JDK's server reads it: one leading slash, no characters a URI may not hold. */
    static String requestTarget(String target) {
        String t = target.replaceFirst("^/{2,}", "/");
        StringBuilder sb = new StringBuilder();
        for (byte x : t.getBytes(StandardCharsets.UTF_8)) {
            int ch = x & 0xff;
            if (ch <= 0x20 || ch >= 0x7f || "{}[]\"|\\^`<>".indexOf(ch) >= 0) sb.append(String.format("%%%02X", ch));
            else sb.append((char) ch);
        }
        return sb.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange, store);
            Handler handler = routes.find(request);
            if (Boolean.getBoolean("standin.log")) System.err.println("standin: " + request.method + " " + exchange.getRequestURI() + " " + request.body);
            Object result = null;
            if (handler != null) {
                synchronized (store) {
                    result = handler.handle(request);
                }
            }
            if (handler == null || result == Routes.NEXT) {
                String miss = request.method + " " + request.path + (request.action != null ? " " + request.action : "");
                misses.add(miss);
                System.err.println("standin: no handler for " + miss);
                reply = Reply.status(404, "no handler for " + miss);
            } else {
                reply = Reply.of(result);
            }
        } catch (Reply.Refusal refusal) {
            reply = refusal.reply;
        } catch (Exception e) {
            System.err.println("standin: " + (request != null ? request.path : "?") + ": " + e);
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        // the data's addresses are written out in text answers; pictures, archives and spreadsheets go as they are
        if (!reply.contentType.startsWith("image") && !reply.contentType.matches(".*(octet|zip|sheet).*")) {
            body = new String(body, StandardCharsets.UTF_8).replace(BASE, baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone: java standin.StandIn [dataDir]; prints its address. */
    public static void main(String[] args) throws Exception {
        StandIn standIn = start(Path.of(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println(standIn.baseUrl());
        System.out.println("trust store: " + standIn.trustStore());
        Thread.currentThread().join();
    }

    /** A JSON object from key/value pairs, for handlers' answers. */
    public static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
            else if (v != null) o.addProperty((String) pairs[i], v.toString());
        }
        return o;
    }
}
