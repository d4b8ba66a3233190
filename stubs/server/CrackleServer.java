/*
 * Stand-in for the Crackle back ends (not available): the ad SDK's config, event and error end
 * points and the RTB SDK's init and bid server, on 127.0.0.1. start() sets the system property
 * crackle.server, which points both SDKs at it. The bid server runs a first-price auction among
 * its demand partners above the floor and answers with VAST whose media and trackers it serves.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrackleServer {
    /** SSP eCPMs of every ad unit, in dollars. */
    private static final String PRICES = "{\"3\":1.2,\"5\":1.5,\"6\":0.9,\"10\":2.0}";
    private static final String[][] AD_UNITS = {
            {"crackle-banner", "banner"}, {"crackle-mrec", "rectangle"}, {"crackle-leader", "leaderboard"},
            {"crackle-native", "native"}, {"crackle-app-open", "app_open"}, {"crackle-interstitial", "interstitial"},
            {"crackle-rewarded", "rewarded"}};
    /** Demand partners of the bid server with what they bid. */
    private static final String[] PARTNERS = {"partner-a", "partner-b"};
    private static final double[] PARTNER_BIDS = {3.5, 2.75};

    private final HttpServer http;
    /** Every event, error and tracker hit received, as "path body". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger bids = new AtomicInteger();

    public CrackleServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts serving and returns the base URL, which crackle.server now names. */
    public String start() {
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("crackle.server", url);
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(path + (exchange.getRequestURI().getQuery() == null ? "" : "?" + exchange.getRequestURI().getQuery()) + " " + body);
        switch (path) {
            case "/config":
                send(exchange, 200, "application/json", config());
                break;
            case "/rtb/init":
                boolean known = field(body, "id") != null && !field(body, "id").isEmpty();
                send(exchange, known ? 200 : 401, "application/json", "{\"initialized\":" + known + "}");
                break;
            case "/rtb/bid":
                String bid = bid(body);
                send(exchange, bid == null ? 204 : 200, "application/json", bid == null ? "" : bid);
                break;
            case "/media/ad.mp4":
                send(exchange, 200, "video/mp4", "");
                break;
            default:
                send(exchange, 200, "text/plain", "ok");
        }
    }

    private static String config() {
        StringBuilder units = new StringBuilder();
        for (String[] unit : AD_UNITS) {
            if (units.length() > 0) units.append(',');
            units.append(String.format(Locale.ROOT,
                    "{\"id\":\"%s\",\"format\":\"%s\",\"refreshInterval\":%d,\"cacheCount\":%d,\"ssps\":[\"3\",\"5\",\"6\",\"10\"],"
                            + "\"sspParams\":{\"3\":\"%1$s-3\",\"5\":\"%1$s-5\",\"6\":\"%1$s-6\",\"10\":\"%1$s-10\"},"
                            + "\"sspPrices\":%s,\"retry\":false}",
                    unit[0], unit[1], unit[1].equals("banner") ? 30 : 0, unit[1].equals("interstitial") ? 1 : 0, PRICES));
        }
        return "{\"ssps\":[\"3\",\"5\",\"6\",\"10\"],\"crackleKey\":\"s3=key3&s5=key5&s6=key6&s10=key10\","
                + "\"maxReloads\":3,\"retryDelayMillis\":1000,\"adUnits\":[" + units + "]}";
    }

    /** The best partner bid at or above the request's floor, as a bid response with VAST, or null. */
    private String bid(String request) {
        String floorText = field(request, "bidFloor");
        double floor = floorText == null ? 0 : Double.parseDouble(floorText);
        int best = -1;
        for (int i = 0; i < PARTNERS.length; i++) {
            if (PARTNER_BIDS[i] >= floor && (best < 0 || PARTNER_BIDS[i] > PARTNER_BIDS[best])) best = i;
        }
        if (best < 0) return null;
        String base = baseUrl();
        String id = "bid" + bids.incrementAndGet();
        String track = base + "/track/" + id + "/";
        String vast = "<VAST version=\"4.0\"><Ad id=\"" + id + "\"><InLine><Error>" + track + "error?code=[ERRORCODE]</Error>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"800\" width=\"640\" height=\"360\">" + base + "/media/ad.mp4</MediaFile>"
                + "</MediaFiles><VideoClicks><ClickThrough>" + base + "/landing/" + id + "</ClickThrough></VideoClicks>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        return "{\"price\":" + PARTNER_BIDS[best] + ",\"adm\":\"" + vast.replace("\"", "\\\"") + "\",\"cur\":\"USD\","
                + "\"demandPartner\":\"" + PARTNERS[best] + "\",\"creativeWidth\":640,\"creativeHeight\":360,"
                + "\"clickTracker\":\"" + track + "click\",\"impressionTracker\":\"" + track + "impression\","
                + "\"firstQuarterTracker\":\"" + track + "q1\",\"secondQuarterTracker\":\"" + track + "q2\","
                + "\"thirdQuarterTracker\":\"" + track + "q3\",\"fourthQuarterTracker\":\"" + track + "q4\","
                + "\"expiryTime\":3600,\"logEnabled\":0,\"rwdUrl\":\"" + track + "reward\"}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until the process ends. */
    public static void main(String[] args) throws Exception {
        System.out.println(new CrackleServer().start());
        Thread.currentThread().join();
    }
}
