// Stand-in for the game's own server, the hosts ServerRequest posts to: the login service
// ("user"/"ping" answers the server time in seconds as "ts") and the tracking service (keeps each
// counter it receives). start() adds both hosts to the setting "volley.hosts", which points the
// hosts the app names at this server on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StartServer {
    private static final String[] HOSTS = {"https://prod.game-studio.example", "https://analytics.example"};

    /** The "data" form field of each tracking post, in order. */
    public final List<String> tracking = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    private StartServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/login/rest", exchange -> answer(exchange, false));
        http.createContext("/tracking/rest", exchange -> answer(exchange, true));
        http.start();
    }

    public static StartServer start() throws IOException {
        StartServer server = new StartServer();
        StringBuilder hosts = new StringBuilder(System.getProperty("volley.hosts", ""));
        for (String host : HOSTS) {
            hosts.append(host).append('=').append(server.baseUrl()).append(';');
        }
        System.setProperty("volley.hosts", hosts.toString());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange, boolean isTracking) throws IOException {
        String data = "{}";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        JSONObject reply = new JSONObject();
        int code = 200;
        try {
            JSONObject request = new JSONObject(data);
            String controller = request.optString("c", isTracking ? "track" : "");
            String action = request.optString("a", isTracking ? "sync" : "");
            if (isTracking) {
                tracking.add(data);
            } else if (!"user".equals(controller) || !"ping".equals(action)) {
                code = 404;
            }
            reply.put("s", code == 200).put("c", controller).put("a", action).put("d", new JSONObject());
            if (!isTracking && code == 200) {
                reply.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
            }
        } catch (Exception e) {
            code = 400;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
