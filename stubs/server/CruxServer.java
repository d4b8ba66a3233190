// Stand-in for the Crux game servers (no such server can be had here), on 127.0.0.1:
// - the config host (BridgeConfig.MISC_WEB_SERVER_BASE): GET /misc_web_server/<path> serves the
//   files under crux.server.root (default stubs/server/crux): the experiments, runtimes and
//   tracking-filter configs;
// - the tracking endpoints: POST /tracking/rest and /tracking/neglected_tracking store the records
//   of "tr" and answer savedCount; POST /tracking/pipeline stores the DAU ids;
// - the experiments worker (the workerURL Dart gives): POST /experiments/worker, encrypted with
//   the request keys, keeps each user's experiment map ("ue") and returns it ("fe").
// start() points the settings at itself: crux.miscWebServerBase and volley.hosts (the hosts the
// code names), and makes the request keys (crux.requestKeys) when none are set.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CruxServer {
    public static final String WORKER_URL = "https://experiments.worker.example/experiments/worker";
    private static final String[] HOSTS = {
            "https://track.gamestudio.example", "https://api.sample.example",
            "https://track.analytics.example", "https://experiments.worker.example"};

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Path root;
    /** The tracking records received, by endpoint path, in arrival order. */
    public final Map<String, List<String>> tracking = new ConcurrentHashMap<>();
    /** The DAU id maps received. */
    public final List<Map<String, Object>> dauMappings = Collections.synchronizedList(new ArrayList<>());
    /** Each user's experiments ("name:version:variant,..."), by sync id. */
    public final Map<String, String> userExperiments = new ConcurrentHashMap<>();

    private CruxServer(Path root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/misc_web_server/", this::serveFile);
        http.createContext("/tracking/", this::tracking);
        http.createContext("/experiments/worker", this::worker);
        http.start();
    }

    private static CruxServer running;

    /** Starts the one server of the process, or returns it when it runs already. */
    public static synchronized CruxServer start() throws IOException {
        if (running != null) return running;
        CruxServer server = new CruxServer(Paths.get(System.getProperty("crux.server.root", "stubs/server/crux")));
        String base = server.baseUrl();
        System.setProperty("crux.miscWebServerBase", base + "/misc_web_server/");
        StringBuilder hosts = new StringBuilder(System.getProperty("volley.hosts", ""));
        for (String host : HOSTS) hosts.append(host).append('=').append(base).append(';');
        System.setProperty("volley.hosts", hosts.toString());
        if (System.getProperty("crux.requestKeys") == null) System.setProperty("crux.requestKeys", newKeys());
        running = server;
        return server;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** An engine id, then four AES keys, four IVs and four HMAC keys. */
    private static String newKeys() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder("crux-engine");
        for (int block = 0; block < 3; block++) {
            for (int i = 0; i < 4; i++) {
                byte[] b = new byte[16];
                random.nextBytes(b);
                sb.append(',').append(Base64.getEncoder().encodeToString(b));
            }
        }
        return sb.toString();
    }

    private void serveFile(HttpExchange ex) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().substring("/misc_web_server/".length())).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            reply(ex, 404, "");
            return;
        }
        reply(ex, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private void tracking(HttpExchange ex) throws IOException {
        Map<String, Object> msg = gson.fromJson(form(ex).get("msg"), new TypeToken<Map<String, Object>>() {}.getType());
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) msg.get("d");
        String path = ex.getRequestURI().getPath();
        Map<String, String> data = new HashMap<>();
        boolean ok = d != null && signatureValid(d);
        if (ok && path.endsWith("/pipeline")) {
            dauMappings.add(d);
        } else if (ok) {
            List<String> records = tracking.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
            int saved = 0;
            for (String record : String.valueOf(d.get("tr")).split("\\^")) {
                if (!record.isEmpty()) {
                    records.add(record);
                    saved++;
                }
            }
            data.put("savedCount", String.valueOf(saved));
            data.put("lastSync", String.valueOf(System.currentTimeMillis() / 1000));
        }
        reply(ex, 200, gson.toJson(response(ok, msg, data)));
    }

    private void worker(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        int ts = Integer.parseInt(form.get("ts"));
        Map<String, Object> msg = gson.fromJson(crypt(Cipher.DECRYPT_MODE, form.get("msg"), ts), new TypeToken<Map<String, Object>>() {}.getType());
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) msg.get("d");
        boolean ok = d != null && signatureValid(d);
        Map<String, String> data = new HashMap<>();
        if (ok) {
            String sid = String.valueOf(d.get("sid"));
            if ("ue".equals(msg.get("a"))) {
                userExperiments.put(sid, String.valueOf(d.get("userExp")));
            } else if ("fe".equals(msg.get("a"))) {
                Map<String, String> userExp = new HashMap<>();
                userExp.put("s", sid);
                userExp.put("e", userExperiments.getOrDefault(sid, ""));
                data.put("userExp", gson.toJson(userExp));
            }
        }
        Map<String, Object> resp = response(ok, msg, data);
        resp.put("ts", ts);
        reply(ex, 200, crypt(Cipher.ENCRYPT_MODE, gson.toJson(resp), ts));
    }

    private static Map<String, Object> response(boolean ok, Map<String, Object> msg, Map<String, String> data) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("s", ok);
        resp.put("c", msg.get("c"));
        resp.put("a", msg.get("a"));
        resp.put("d", data);
        return resp;
    }

    private static String[] keys() { return System.getProperty("crux.requestKeys", "").split(","); }

    private static String keyPart(int block, int ts) {
        String[] parts = keys();
        int count = (parts.length - 1) / 3;
        return parts[1 + count * block + ts % count].trim();
    }

    /** The HMAC of the request's "key-value^" pairs, with the key its hTs selects. */
    private static boolean signatureValid(Map<String, Object> d) {
        try {
            Object hTs = d.get("hTs");
            if (hTs == null || !keys()[0].equals(d.get("hEngine"))) return false;
            int ts = Integer.parseInt(String.valueOf(hTs));
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, Object> e : new TreeMap<>(d).entrySet()) {
                String k = e.getKey();
                if (k.equals("hEngine") || k.equals("hTs") || k.equals("hInfo")) continue;
                data.append(k).append('-').append(e.getValue()).append('^');
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyPart(2, ts).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString().equals(d.get("hInfo"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String crypt(int mode, String text, int ts) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(keyPart(0, ts)), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(keyPart(1, ts))));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
