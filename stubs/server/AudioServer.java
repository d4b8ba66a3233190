// Stand-in for the audio-ad network's server (the EvtaVio SDK's session, ad, tracking and error
// endpoints), on 127.0.0.1. The SDK finds it through the system property evtavio.sessionBaseUrl,
// which start() sets; the session it hands out points every other URL back here. Ads are made per
// request from the ad unit asked for (placement and banner size from the unit id), answered
// 201 Created with one ad, its audio file, banner, verification script and tracking pixels all
// served from here. Each call is kept, in order, for whoever drives it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every request enters handle. It serves the asset paths (tracking pixels, audio, banner,
 * verification script) to any method without a key, then requires POST and a non-blank X-Api-Key
 * header before it routes to the session, ad and error endpoints. Each endpoint URL in the session
 * answer is built from base, so the SDK's later calls come back here only once start has set it.
 * answerAd checks the unit id and the frequency-cap count the client reports before ad builds the
 * single ad. The recorded lists are copy-on-write, so a caller on another thread can read them
 * while requests are appended.
 */
public final class AudioServer {
    public static final String SESSION_URL_PROPERTY = "evtavio.sessionBaseUrl";
    /** Ads after which a session's frequency cap is reached (429). */
    public static final int FREQUENCY_CAP = 10;
    /**
     * Length of every ad in ms: used for the creative duration, the countdown and the progress
     * bar, and plus one as the delay that keeps a control hidden.
     */
    public static final long AD_DURATION_MS = 5000;
    /**
     * Skip delay for skippable and background ads; rewarded ads get AD_DURATION_MS + 1 instead.
     */
    public static final long SKIP_DELAY_MS = 2000;

    /**
     * The only unit ids answerAd accepts; any other gets 422. The prefix picks placement and eCPM
     * and the suffix the banner size, e.g. rewarded_320x50 gives REWARDED, MOBILE_LEADERBOARD and
     * 4,000,000.
     */
    private static final String[] AD_UNITS = {
        "skippable_300x250", "skippable_320x50", "rewarded_320x50", "rewarded_300x250", "background_300x250"
    };

    /** Tracking pixels hit, as "event ad-id", e.g. "impression ad-1". */
    public final List<String> trackingHits = new CopyOnWriteArrayList<>();
    /** Bodies of the session, ad and error requests. */
    public final List<JsonObject> sessionRequests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> adRequests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> errorReports = new CopyOnWriteArrayList<>();

    /**
     * Source of ad-1, ad-2, ...; shared by all sessions and units, so ad ids never repeat while
     * the server object lives.
     */
    private final AtomicInteger adIds = new AtomicInteger();
    /**
     * Source of session-1, session-2, ...; one step per session request.
     */
    private final AtomicInteger sessionIds = new AtomicInteger();
    private HttpServer server;
    /**
     * Set by start; every URL the server hands out is built from it.
     */
    private String base;

    /**
     * Runs the server on its own: the port comes from the first argument, or 0 for any free port;
     * an argument that is not a number throws NumberFormatException.
     */
    public static void main(String[] args) throws IOException {
        AudioServer audioServer = new AudioServer();
        audioServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AudioServer on " + audioServer.baseUrl());
    }

    /** Starts on the port given (0: any free one) and points the SDK's session URL here. */
    public AudioServer start(int port) throws IOException {
        // Bound to loopback only; a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The port is read back from the bound socket, so a requested 0 becomes the port the
        // system chose.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One context for every path; handle does all the routing.
        server.createContext("/", this::handle);
        server.start();
        // Set only after the server is listening. The trailing /v1/ is the prefix under which
        // handle serves /v1/session.
        System.setProperty(SESSION_URL_PROPERTY, base + "/v1/");
        return this;
    }

    public void stop() {
        // stop(0) closes at once without waiting for exchanges in progress; clearing the property
        // means nothing afterwards reads the URL of a stopped server.
        server.stop(0);
        System.clearProperty(SESSION_URL_PROPERTY);
    }

    public String baseUrl() {
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The query is null when the URL has none; param turns that into "".
        String query = exchange.getRequestURI().getQuery();
        try {
            // Asset and tracking paths are matched before the method and key checks, so they
            // answer GET or POST with no key. A hit is kept as event plus ad parameter:
            // /v1/track/start?ad=ad-3 is recorded as "start ad-3".
            if (path.startsWith("/v1/track/")) {
                trackingHits.add(path.substring("/v1/track/".length()) + " " + param(query, "ad"));
                send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/media/")) {
                // Every /v1/media/ path gets the same silent frame, whatever ad id it names.
                send(exchange, 200, "audio/mpeg", silence());
            } else if (path.startsWith("/v1/banner/")) {
                // Always 300x250, including for the 320x50 units.
                send(exchange, 200, "image/png", png(300, 250));
            } else if (path.equals("/v1/omid/verify.js")) {
                send(exchange, 200, "application/javascript", "// verification\n".getBytes(StandardCharsets.UTF_8));
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (apiKey(exchange).isEmpty()) {
                send(exchange, 401, "application/json", "{\"error\":\"missing api key\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/session")) {
                sessionRequests.add(body(exchange));
                json(exchange, 200, session());
            } else if (path.equals("/v1/ads") || path.equals("/v1/ads/contextual")) {
                JsonObject request = body(exchange);
                adRequests.add(request);
                answerAd(exchange, request);
            } else if (path.equals("/v1/errors")) {
                // Error reports are stored and acknowledged without being inspected.
                errorReports.add(body(exchange));
                json(exchange, 200, object("status", "recorded"));
            } else {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A malformed or non-object body, or an ad request missing a field answerAd reads,
            // ends up here as a RuntimeException and gets 400 with the exception message.
            // IOExceptions are not caught.
            send(exchange, 400, "application/json", ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Each call builds the whole answer afresh; only the session id differs between calls.
     */
    private JsonObject session() {
        JsonObject regs = new JsonObject();
        regs.addProperty("coppa_applies", false);
        JsonObject config = new JsonObject();
        config.add("regs", regs);
        config.addProperty("request_timeout", 5);
        config.add("frequency_cap", object("reset_interval", 3_600_000));
        // The ad, non-tracking ad, error and report URLs all point back at base.
        config.addProperty("tracking_url", base + "/v1/ads");
        config.addProperty("non_tracking_url", base + "/v1/ads/contextual");
        config.addProperty("error_url", base + "/v1/errors");
        config.addProperty("ad_report_url", base + "/v1/report?ad={{AD_ID}}");
        config.addProperty("om_impression_delay", 1000);
        JsonArray units = new JsonArray();
        for (String id : AD_UNITS) {
            JsonObject unit = new JsonObject();
            unit.addProperty("id", id);
            unit.addProperty("available", true);
            // Only the background unit has caching enabled.
            unit.addProperty("caching_enabled", id.startsWith("background"));
            unit.add("ecpm", ecpm(id));
            units.add(unit);
        }
        config.add("ad_units", units);
        JsonObject cache = new JsonObject();
        cache.addProperty("max_retries", 3);
        cache.addProperty("retry_interval", 1_000);
        config.add("ad_cache", cache);
        JsonObject session = new JsonObject();
        session.addProperty("id", "session-" + sessionIds.incrementAndGet());
        session.add("configuration", config);
        return session;
    }

    /**
     * Reads impression.ad_unit.id and session.frequency_cap.count; if either is missing, the null
     * lookup throws and handle answers 400.
     */
    private void answerAd(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject impression = request.getAsJsonObject("impression");
        String unitId = impression.getAsJsonObject("ad_unit").get("id").getAsString();
        // The unit is checked before the cap, so an unknown unit gets 422 whatever its count.
        if (!known(unitId)) {
            json(exchange, 422, object("error", "invalid ad unit " + unitId));
            return;
        }
        // The cap applies to the count the client sends; the server counts nothing itself. A count
        // of 9 still gets an ad, and 10 or more gets 429.
        int shown = request.getAsJsonObject("session").getAsJsonObject("frequency_cap").get("count").getAsInt();
        if (shown >= FREQUENCY_CAP) {
            json(exchange, 429, object("error", "frequency cap reached"));
            return;
        }
        // The id is drawn only after both checks pass, so rejected requests use up no ad number.
        String adId = "ad-" + adIds.incrementAndGet();
        JsonObject unit = new JsonObject();
        unit.addProperty("id", unitId);
        // background_... gives BACKGROUND, rewarded_... gives REWARDED, and the remaining known
        // units (skippable_...) give SKIPPABLE.
        unit.addProperty("placement", unitId.startsWith("background") ? "BACKGROUND"
                : unitId.startsWith("rewarded") ? "REWARDED" : "SKIPPABLE");
        // Only the 320x50 units are MOBILE_LEADERBOARD; every other unit is MEDIUM_RECTANGLE.
        unit.addProperty("banner_size", unitId.endsWith("320x50") ? "MOBILE_LEADERBOARD" : "MEDIUM_RECTANGLE");
        JsonArray ads = new JsonArray();
        ads.add(ad(adId, unitId));
        JsonObject answer = new JsonObject();
        // The request id is tied to the ad id, e.g. request-ad-7.
        answer.addProperty("id", "request-" + adId);
        answer.add("ad_unit", unit);
        answer.add("ads", ads);
        json(exchange, 201, answer);
    }

    /**
     * Every tracking URL comes from pixel, so each event the SDK fires appears in trackingHits as
     * "event ad-id".
     */
    private JsonObject ad(String adId, String unitId) {
        boolean rewarded = unitId.startsWith("rewarded");
        JsonObject events = new JsonObject();
        // Each creative event gets its own pixel under its own name.
        for (String e : new String[] {"attempt_start", "impression", "start", "first_quartile", "midpoint",
                "third_quartile", "complete", "pause", "resume", "cancel", "skip", "stop", "mute", "unmute"}) {
            events.add(e, pixel(e, adId));
        }
        JsonObject bannerEvents = new JsonObject();
        // The banner impression is reported under the name banner_view, so it cannot be confused
        // with the audio impression.
        bannerEvents.add("impression", pixel("banner_view", adId));
        bannerEvents.add("click", pixel("click", adId));
        JsonObject banner = new JsonObject();
        banner.addProperty("url", base + "/v1/banner/" + adId + ".png");
        banner.addProperty("clickthrough_url", base + "/v1/landing?ad=" + adId);
        banner.add("tracking_events", bannerEvents);
        JsonObject creative = new JsonObject();
        creative.addProperty("url", base + "/v1/media/" + adId + ".mp3");
        creative.addProperty("duration", AD_DURATION_MS);
        creative.add("tracking_events", events);
        creative.add("companion_banner", banner);
        JsonObject node = new JsonObject();
        node.addProperty("vendor", "local-verifier");
        node.addProperty("resource", base + "/v1/omid/verify.js");
        node.addProperty("parameters", "ad=" + adId);
        JsonArray nodes = new JsonArray();
        nodes.add(node);
        JsonObject progress = new JsonObject();
        progress.addProperty("duration", AD_DURATION_MS);
        progress.addProperty("initial_value", AD_DURATION_MS);
        JsonObject features = new JsonObject();
        features.add("countdown", object("initial_value", AD_DURATION_MS));
        features.add("progress_bar", progress);
        // A delay past the end means the control never shows: rewarded ads can't be skipped.
        features.add("skip", object("delay", rewarded ? AD_DURATION_MS + 1 : SKIP_DELAY_MS));
        // The mute delay is also past the end, so by the rule above no ad shows a mute control.
        features.add("mute", object("delay", AD_DURATION_MS + 1));
        features.add("playback", object("volume_threshold", 0.2));
        JsonObject ad = new JsonObject();
        ad.addProperty("id", adId);
        ad.add("ecpm", ecpm(unitId));
        ad.add("creative", creative);
        ad.add("verification", object("nodes", nodes));
        // A separate pixel for the acknowledged event, at ad level rather than creative level.
        ad.add("tracking_events", object("acknowledged", pixel("acknowledged", adId)));
        ad.add("features", features);
        return ad;
    }

    /** eCPM in millionths of a dollar: rewarded units pay most, background least. */
    private static JsonObject ecpm(String unitId) {
        JsonObject ecpm = new JsonObject();
        // E.g. rewarded_300x250 gives 4,000,000 (4 dollars), skippable_320x50 gives 3,000,000, and
        // background_300x250 gives 2,500,000.
        ecpm.addProperty("value", unitId.startsWith("rewarded") ? 4_000_000 : unitId.startsWith("skippable") ? 3_000_000 : 2_500_000);
        ecpm.addProperty("currency", "USD");
        return ecpm;
    }

    /**
     * An array with one URL; e.g. ("midpoint", "ad-2") gives [base +
     * "/v1/track/midpoint?ad=ad-2"].
     */
    private JsonArray pixel(String event, String adId) {
        JsonArray urls = new JsonArray();
        urls.add(base + "/v1/track/" + event + "?ad=" + adId);
        return urls;
    }

    private static boolean known(String unitId) {
        for (String id : AD_UNITS) if (id.equals(unitId)) return true;
        return false;
    }

    /**
     * Numbers keep their JSON number type and a JsonArray is nested; anything else, a boolean or
     * null included, is stored as its string, e.g. "true" or "null".
     */
    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof JsonArray) o.add(key, (JsonArray) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static String apiKey(HttpExchange exchange) {
        // getFirst gives null when the header is absent; that becomes "".
        String key = exchange.getRequestHeaders().getFirst("X-Api-Key");
        return key == null ? "" : key.trim();
    }

    /**
     * Returns the value of the first pair with this name, not URL-decoded; a missing query or name
     * gives "". Matching on name plus "=" means "ad" does not match "adx=1". E.g. "ad=ad-4&x=1"
     * gives "ad-4".
     */
    private static String param(String query, String name) {
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    /**
     * Reads the whole body as UTF-8. A body that is not a JSON object throws a RuntimeException,
     * which handle maps to 400.
     */
    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void json(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 declares no body; 0 would mean chunked, so an empty body must use -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An MPEG audio frame header followed by silence: the audio file the ads point at. */
    private static byte[] silence() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        return frame;
    }

    /** A solid banner image. */
    private static byte[] png(int w, int h) {
        // Each scanline is a filter byte (0, none) followed by w RGB pixels, so 1 + 3 * w bytes;
        // 901 for a width of 300. Every pixel gets the same three bytes.
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) 0xC0;
            row[2 + 3 * x] = (byte) 0x50;
            row[3 + 3 * x] = (byte) 0x20;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // All h rows are identical; 300x250 gives 250 * 901 = 225,250 raw bytes before
        // compression.
        for (int y = 0; y < h; y++) raw.writeBytes(row);
        // The default Deflater writes the zlib format that PNG image data requires.
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The fixed PNG signature.
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // IHDR holds width and height as 4-byte big-endian values (only the low two bytes are set,
        // so up to 65,535), bit depth 8, colour type 2 (RGB), then compression, filter and
        // interlace 0.
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (w >> 8);
        header[3] = (byte) w;
        header[6] = (byte) (h >> 8);
        header[7] = (byte) h;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Writes one PNG chunk: the 4-byte big-endian length of the data alone, the type, the data,
     * then a CRC-32 over the type and data but not the length.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        // The CRC is written as its low 32 bits, big-endian.
        out.writeBytes(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
