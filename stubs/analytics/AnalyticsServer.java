/*
 * Stand-in for the analytics server that the app's SDK (com.jalnoren.aiolos) reports to; the real
 * server can't be had. Listens on this machine's loopback:
 *   POST /upload          a JSON array of rows: kept and printed; 200
 *   POST /abtest?key=K    {"branch":"..."}: the device's branch of experiment K, the same every time,
 *                         chosen from the experiments the server is given; {} for an unknown K
 *   POST /device          {"openId":"..."}: one openId per device, the same every time
 * The device is named by the request's deviceId header; header values arrive URL-encoded.
 * Run: java stubs/analytics/AnalyticsServer.java [port] [experiment=branch,branch ...]
 */
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsServer {

    /**
     * One upload as received: its headers (decoded) and its body.
     */
    public static class Upload {
        public final Map<String, String> headers = new HashMap<>();
        public String body;
    }

    private final HttpServer server;
    private final Map<String, String[]> experiments;
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public AnalyticsServer(int port, Map<String, String[]> experiments) throws IOException {
        this.experiments = experiments;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", exchange -> {
            Upload upload = new Upload();
            exchange.getRequestHeaders().forEach((name, values) ->
                    upload.headers.put(name.toLowerCase(), URLDecoder.decode(values.get(0), StandardCharsets.UTF_8)));
            upload.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            uploads.add(upload);
            System.out.println("upload from device " + upload.headers.get("deviceid") + ": " + upload.body);
            answer(exchange, "{}");
        });
        server.createContext("/abtest", exchange -> {
            String key = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^key=", ""), StandardCharsets.UTF_8);
            String[] branches = experiments.get(key);
            answer(exchange, branches == null ? "{}"
                    : "{\"branch\":\"" + branches[Math.floorMod((deviceOf(exchange) + "/" + key).hashCode(), branches.length)] + "\"}");
        });
        server.createContext("/device", exchange -> answer(exchange, "{\"openId\":\""
                + UUID.nameUUIDFromBytes(deviceOf(exchange).getBytes(StandardCharsets.UTF_8)) + "\"}"));
        server.start();
    }

    private static String deviceOf(HttpExchange exchange) {
        String deviceId = exchange.getRequestHeaders().getFirst("deviceId");
        return deviceId == null ? "" : URLDecoder.decode(deviceId, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public List<Upload> getUploads() {
        return uploads;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String[]> experiments = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] experiment = args[i].split("=", 2);
            experiments.put(experiment[0], experiment[1].split(","));
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new AnalyticsServer(port, experiments);
        System.out.println("analytics stand-in listening on http://localhost:" + port);
    }
}
