// Stand-in for the ads' config host (ConfigDownloadManager's "configs.example"), on 127.0.0.1:
// GET /misc_web_server/<path> serves the files under config.server.root (default
// stubs/server/config), e.g. configs/prod/admon/word_trip_association/config.json, the mediation's
// ad unit lists. start() points the setting admon.configsBase at itself.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ConfigServer {
    private final HttpServer http;
    private final Path root;

    private ConfigServer(Path root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/misc_web_server/", this::serveFile);
        http.start();
    }

    public static ConfigServer start() throws IOException {
        ConfigServer server = new ConfigServer(Paths.get(System.getProperty("config.server.root", "stubs/server/config")).toAbsolutePath());
        System.setProperty("admon.configsBase", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/misc_web_server/");
        return server;
    }

    public void stop() { http.stop(0); }

    private void serveFile(HttpExchange ex) throws IOException {
        Path file = root.resolve(ex.getRequestURI().getPath().substring("/misc_web_server/".length())).normalize();
        byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
