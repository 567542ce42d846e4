/*
 * Stand-in for the lending backend and the face-match / liveness service the app talks to, which
 * can't be had here. One small HTTP/1.1 server on 127.0.0.1 serving every path of api/ApiService,
 * fmfl/v2/face-match, the face client's fl/v2/liveness-config and fl/v2/liveness, the public-IP
 * lookup (GET /?format=json), the DigiLocker sign-in page, the pay-in page (it shows what is due
 * and takes no payment; only a test's own payIn records one) and Sentry's envelope route
 * (api/PROJECT/envelope/: the app's error reports, printed to standard output). It does the work
 * from what the app sends: OTPs issued (printed to standard output as the SMS stand-in) and
 * checked, tokens, the customer workflow state machine (Workflow.java), PAN/Aadhaar/IFSC checks
 * (Registry.java), offers, EMIs, dues and PDF documents (Loans.java), captcha and face work
 * (Images.java). An admin path (/_admin/...) and the Java methods below set up states for tests.
 *
 * The server writes its own HTTP because the app reads the "xcc-auth" and "user-id" reply headers
 * with exact lower-case names, and the JDK's com.sun.net.httpserver capitalises header names.
 *
 * Start: java stubs.backend.Backend [options] (see main for the options); tests: Backend.start(...).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class Backend {
    /** A request as read from the wire; header names are matched without regard to case. */
    record Req(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body, String remote) {
        String header(String name) {
            return headers.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON object body; an empty body reads as an empty object. */
        JsonObject json() {
            if (text().isBlank()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(text());
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw new Refused(400, "The request body is not a JSON object");
        }
    }

    /** A reply: status, content type, body and extra headers (names sent exactly as given). */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;margin:24px\"><h2>" + title + "</h2>"
                + body + "</body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A refused request: answered with the status and a JSON body carrying responseMessage. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Workflow w;
    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final boolean log;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private Backend(Map<String, String> options) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(options.getOrDefault("port", "0"));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        w = new Workflow(url(), options);
        log = options.containsKey("log");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::accept);
    }

    /** Starts on the port (0 = any free port) with default options. */
    public static Backend start(int port) {
        return start("--port", String.valueOf(port));
    }

    /** Starts with the command-line options (see main); --port defaults to 0 here. */
    public static Backend start(String... args) {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) {
                throw new IllegalArgumentException("Not an option: " + args[i]);
            }
            String name = args[i].substring(2);
            String value = name.equals("log") ? "true" : args[++i];
            if (name.equals("seed")) {
                options.merge(name, value, (a, b) -> a + "," + b);
            } else {
                options.put(name, value);
            }
        }
        try {
            Backend b = new Backend(options);
            for (String seed : options.getOrDefault("seed", "").split(",")) {
                if (!seed.isEmpty()) {
                    String[] parts = seed.split("=", 2);
                    System.out.println("token for " + parts[0] + ": " + b.seed(parts[0], parts[1]));
                }
            }
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL, ending in "/", e.g. http://127.0.0.1:8080/. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        pool.shutdownNow();
    }

    /**
     * Options: --port N (8080 here, 0 = any free port), --min-version X.Y.Z (1.0.0; the app-version
     * reply's force-update minimum), --soft-version X.Y.Z (the soft-update minimum, default the
     * minimum), --kyc okyc|digilocker (the Aadhaar route of new customers), --saved-accounts N (saved
     * bank accounts of new customers, 0), --processing-ms N (how long PROCESSING lasts, 2000),
     * --settle-ms N (disbursal and closure time, 5000), --face-threshold N (the lowest selfie score
     * accepted, 60), --seed PHONE=STEP (repeatable: a customer put at a step; prints its token),
     * --log (one line per request on standard error). Runs until killed.
     */
    public static void main(String[] args) throws InterruptedException {
        String[] all = new String[args.length + 2];
        all[0] = "--port";
        all[1] = "8080";
        System.arraycopy(args, 0, all, 2, args.length);
        Backend b = start(all);
        System.out.println("backend listening on " + b.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- Java API: what the admin path does, for tests ----

    public void setMinVersion(String version) {
        synchronized (w) {
            w.minVersion = version;
        }
    }

    /** Puts every customer's workflow into ATTR_SERVER_INTERRUPTED (true) or back to ALLOWED. */
    public void setInterrupted(boolean interrupted) {
        synchronized (w) {
            w.interrupted = interrupted;
        }
    }

    /** Sends the customer through DigiLocker (true) or Aadhaar OTP (false) at the Aadhaar step. */
    public void setDigilocker(String phone, boolean digilocker) {
        synchronized (w) {
            w.customer(phone).digilocker = digilocker;
        }
    }

    /** Gives the customer this many saved bank accounts (0 = none). */
    public void setSavedAccounts(String phone, int count) {
        synchronized (w) {
            w.setSavedAccounts(w.customer(phone), count);
        }
    }

    /**
     * Puts the customer (created if new) straight at a step: a module name (create-customer ...
     * external-fund-transfer) waiting for input, or ACTIVE, MARKED_FOR_CLOSURE, CLOSED, REJECTED.
     * Earlier steps are filled with valid data; a disbursal or closure (external-fund-transfer,
     * MARKED_FOR_CLOSURE) takes the settle time from the customer's first request. Returns the
     * customer's xcc-auth token.
     */
    public String seed(String phone, String step) {
        synchronized (w) {
            return w.seed(phone, step);
        }
    }

    /** Puts the customer's current step into WAITING_FOR_ERROR_RECOVERY with this message. */
    public void fail(String phone, String message) {
        synchronized (w) {
            w.fail(w.customer(phone), message);
        }
    }

    /** Finishes now what is under way: processing, a disbursal, a closure. */
    public void settle(String phone) {
        synchronized (w) {
            w.settle(w.customer(phone));
        }
    }

    /** Moves the customer's loan back in time by this many days (so instalments fall due or overdue). */
    public void ageLoan(String phone, int days) {
        synchronized (w) {
            w.ageLoan(w.customer(phone), days);
        }
    }

    /** Records a payment (the pay-in page takes none): the amount due, or (full) the pre-closure amount. */
    public double payIn(String phone, boolean full) {
        synchronized (w) {
            return w.payIn(w.customer(phone), full);
        }
    }

    public String token(String phone) {
        synchronized (w) {
            return w.customer(phone).token;
        }
    }

    public String lastLoginOtp(String phone) {
        return issued("login", phone);
    }

    public String lastAadhaarOtp(String phone) {
        return issued("aadhaar", phone);
    }

    public String lastEsignOtp(String phone) {
        return issued("esign", phone);
    }

    public String lastCaptcha(String phone) {
        return issued("captcha", phone);
    }

    private String issued(String kind, String phone) {
        synchronized (w) {
            return w.issued.get(kind + ":" + phone);
        }
    }

    /** The last location logged for the customer, {latitude, longitude}, or null. */
    public double[] lastLocation(String phone) {
        synchronized (w) {
            Workflow.Customer c = w.customer(phone);
            return c.lat == null ? null : new double[] {c.lat, c.lng};
        }
    }

    /** The body of the last request to a path (e.g. "user-kyc/capture-selfie"), or null. */
    public String lastBody(String path) {
        synchronized (w) {
            return w.lastBodies.get(path);
        }
    }

    /** The customer's current state as the app receives it (response.data of CustomerStateResponse). */
    public String state(String phone) {
        synchronized (w) {
            Workflow.Customer c = w.customer(phone);
            w.tick(c);
            return w.stateData(c).toString();
        }
    }

    /** The error reports received on Sentry's envelope route, each as printed. */
    public List<String> reports() {
        return reports;
    }

    // ---- Sentry's envelope route ----

    /**
     * An envelope: a header line, then items, each a header line (its type, and the payload's
     * length when given) and the payload. Each event is printed: its exception (type and value) or
     * message, its user id and its tags.
     */
    private Reply envelope(Req r) throws IOException {
        InputStream in = new ByteArrayInputStream(r.body());
        if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        readLine(in);
        for (String head = readLine(in); head != null; head = readLine(in)) {
            if (head.isBlank()) {
                continue;
            }
            JsonObject item = JsonParser.parseString(head).getAsJsonObject();
            byte[] payload = item.has("length") ? in.readNBytes(item.get("length").getAsInt()) : readLine(in).getBytes(StandardCharsets.ISO_8859_1);
            if (!item.has("type") || !item.get("type").getAsString().equals("event")) {
                continue;
            }
            JsonObject e = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            String what;
            if (e.has("exception")) {
                JsonArray values = e.getAsJsonObject("exception").getAsJsonArray("values");
                JsonObject x = values.get(values.size() - 1).getAsJsonObject();
                what = (x.has("module") ? x.get("module").getAsString() + "." : "") + x.get("type").getAsString()
                    + (x.has("value") ? ": " + x.get("value").getAsString() : "");
            } else {
                JsonObject m = e.has("message") ? e.getAsJsonObject("message") : new JsonObject();
                what = "message " + (m.has("formatted") ? m.get("formatted").getAsString() : "none");
            }
            JsonObject user = e.has("user") ? e.getAsJsonObject("user") : new JsonObject();
            String line = "error report: " + what + ", user " + (user.has("id") ? user.get("id") : "none")
                + ", tags " + (e.has("tags") ? e.get("tags") : "{}");
            reports.add(line);
            System.out.println(line);
            System.out.flush();
        }
        return Reply.json(200, new JsonObject());
    }

    // ---- admin path ----

    private Reply admin(Req r) {
        String action = r.path().substring("_admin/".length());
        String phone = r.query().get("phone");
        JsonObject out = new JsonObject();
        switch (action) {
            case "min-version" -> setMinVersion(need(r, "version"));
            case "interrupt" -> setInterrupted(Boolean.parseBoolean(r.query().getOrDefault("on", "true")));
            case "digilocker" -> setDigilocker(need(r, "phone"), Boolean.parseBoolean(r.query().getOrDefault("on", "true")));
            case "accounts" -> setSavedAccounts(need(r, "phone"), Integer.parseInt(need(r, "count")));
            case "seed" -> out.addProperty("token", seed(need(r, "phone"), need(r, "step")));
            case "fail" -> fail(need(r, "phone"), r.query().getOrDefault("message", "Something went wrong at this step. Try again."));
            case "settle" -> settle(need(r, "phone"));
            case "age-loan" -> ageLoan(need(r, "phone"), Integer.parseInt(need(r, "days")));
            case "info" -> {
                need(r, "phone");
                out.addProperty("token", token(phone));
                out.addProperty("loginOtp", lastLoginOtp(phone));
                out.addProperty("aadhaarOtp", lastAadhaarOtp(phone));
                out.addProperty("esignOtp", lastEsignOtp(phone));
                out.addProperty("captcha", lastCaptcha(phone));
                out.add("state", JsonParser.parseString(state(phone)));
            }
            default -> throw new Refused(404, "No admin action " + action);
        }
        out.addProperty("responseMessage", "done");
        if (phone != null && !out.has("state")) {
            out.add("state", JsonParser.parseString(state(phone)));
        }
        return Reply.json(200, out);
    }

    private static String need(Req r, String name) {
        String v = r.query().get(name);
        if (v == null || v.isEmpty()) {
            throw new Refused(400, "Missing query parameter " + name);
        }
        return v;
    }

    // ---- HTTP/1.1 over loopback ----

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                while (line != null && line.isEmpty()) {
                    line = readLine(in);
                }
                if (line == null) {
                    return;
                }
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    return;
                }
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                    }
                }
                byte[] body = readBody(in, headers);
                String target = parts[1];
                int q = target.indexOf('?');
                String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
                Req req = new Req(parts[0], path.replaceFirst("^/+", ""), query(q < 0 ? "" : target.substring(q + 1)), headers, body,
                    s.getInetAddress().getHostAddress());
                Reply reply = dispatch(req);
                boolean close = "close".equalsIgnoreCase(headers.get("Connection")) || parts[2].equals("HTTP/1.0");
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
                head.append("Content-Type: ").append(reply.type).append("\r\n");
                head.append("Content-Length: ").append(reply.body.length).append("\r\n");
                reply.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                out.write(reply.body);
                out.flush();
                if (log) {
                    System.err.println("backend: " + req.method() + " /" + req.path() + " -> " + reply.status);
                }
                if (close) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            open.remove(s);
        }
    }

    private Reply dispatch(Req r) {
        try {
            if (r.path().startsWith("_admin/")) {
                return admin(r);
            }
            if (r.path().matches("api/[^/]+/envelope/")) {
                return envelope(r);
            }
            synchronized (w) {
                w.lastBodies.put(r.path(), r.text());
                return w.handle(r);
            }
        } catch (Refused e) {
            JsonObject body = new JsonObject();
            body.addProperty("requestId", r.header("request-id"));
            body.addProperty("responseCode", e.status);
            body.addProperty("responseMessage", e.getMessage());
            return Reply.json(e.status, body);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("responseCode", 500);
            body.addProperty("responseMessage", "Internal error: " + e);
            return Reply.json(500, body);
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : q.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(size));
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers are not used
            }
            return b.toByteArray();
        }
        String length = headers.get("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 401 -> "Unauthorized";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 409 -> "Conflict";
            case 410 -> "Gone";
            default -> status >= 500 ? "Server Error" : "Status";
        };
    }
}
