// Stands in for the app's backend server (every DVMS_* flag, posted form-urlencoded or multipart to any
// path) and for the two Google web services (Directions and Geocode), on 127.0.0.1, for the start
// command and the tests. It keeps, per device key, the GCM push messages the server would send.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/** The running stand-in: {@code Backend server = Backend.start(); ... server.url() ... server.stop();} */
public final class Backend {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();

    private Backend(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static Backend start() {
        return start(0);
    }

    public static Backend start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            Backend backend = new Backend(http, pool);
            http.createContext("/", backend::handle);
            http.setExecutor(pool);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL "http://127.0.0.1:PORT"; the server answers flags on any path below it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The push messages (JSON text of the GCM "message" extra) kept for a device key since the last call. */
    public List<String> takePushes(String deviceKey) {
        synchronized (store) {
            List<String> l = store.pushes.remove(deviceKey);
            return l == null ? new ArrayList<>() : l;
        }
    }

    /** The SMS texts (new passwords from DVMS_forgotpassword) kept for a phone since the last call. */
    public List<String> takeSms(String phone) {
        synchronized (store) {
            List<String> l = store.sms.remove(phone);
            return l == null ? new ArrayList<>() : l;
        }
    }

    /** Average vote of a driver (0 when unvoted or unknown). */
    public double driverVote(int driverId) {
        synchronized (store) {
            Store.Account d = store.accounts.get(driverId);
            return d == null ? 0 : d.vote();
        }
    }

    /** State of an order: 1 new, 2 accepted, 3/4/5 cancelled by customer/driver/system, 7 finished; -1 unknown. */
    public int orderState(int orderId) {
        synchronized (store) {
            Store.Order o = store.orders.get(orderId);
            return o == null ? -1 : o.state;
        }
    }

    /** Sets an order's state as the server's own side would (2 accepted, 3/4/5 cancelled) and keeps its push. */
    public void setOrderState(int orderId, int state) {
        synchronized (store) {
            store.setOrderState(orderId, state);
        }
    }

    /** Runs the stand-in alone: {@code java backend.Backend [port]}. */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + b.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            byte[][] file = {null};
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, p, file);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String text;
            if (path.endsWith("/maps/api/directions/json")) {
                text = MapsApi.directions(p.get("origin"), p.get("destination"), store.countries);
            } else if (path.endsWith("/maps/api/geocode/json")) {
                text = MapsApi.geocode(p.get("latlng"), store.countries);
            } else if (path.startsWith("/avatars/")) {
                byte[] img;
                synchronized (store) {
                    img = store.avatars.get((int) Store.dbl(path.substring(9).replace(".jpg", ""), -1));
                }
                if (img != null) {
                    send(ex, 200, "image/jpeg", img);
                    return;
                }
                status = 404;
                text = "{\"notice\":0}";
            } else if (p.get("flag") == null) {
                status = 400;
                text = "{\"notice\":0,\"error\":\"no flag\"}";
            } else if (p.get("dvms") == null || p.get("dvms").isEmpty()) {
                status = 403;
                text = "{\"notice\":0,\"error\":\"no dvms token\"}";
            } else {
                synchronized (store) {
                    text = store.handle(p.get("flag"), p, file[0], url());
                }
                if (text == null) {
                    status = 404;
                    text = "{\"notice\":0}";
                }
            }
            out = text.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the form fields and the file part of a multipart/form-data body as a server does: a body without
     * its closing "--boundary--" is refused, and only "form-data" parts are read.
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> p, byte[][] file) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        if (!all.contains("--" + boundary + "--")) throw new IllegalArgumentException("multipart body not closed");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            if (part.startsWith("\r\n")) part = part.substring(2);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            if (!head.toLowerCase().contains("content-disposition: form-data;")) continue;
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            if (attribute(head, "filename") != null) {
                file[0] = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }
}
