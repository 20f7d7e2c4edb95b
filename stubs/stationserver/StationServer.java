// Replacement for the app's station server, which can't be had: serves the station list of a
// language as JSON from <data dir>/<language>.json (GET /stations/<language>) and each stream that
// a list names (GET /stream/<name>) as an endless ICY stream: silent audio bytes, with a
// StreamTitle metadata block that changes every five seconds. Anything else answers 404.
// Start: java stubs/stationserver/StationServer.java [port, default 8642] [data dir]
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StationServer {
    static final int META_INT = 16000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File dir = new File(args.length > 1 ? args[1] : "stubs/stationserver");
        start(port, dir);
        System.out.println("Station server on http://localhost:" + port + "/ with " + dir);
    }

    public static HttpServer start(int port, final File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                File list = new File(dir, path.replaceFirst("^/stations/", "") + ".json");
                if (path.startsWith("/stations/") && list.isFile()) {
                    byte[] body = Files.readAllBytes(list.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else if (path.startsWith("/stream/") && isNamed(dir, path)) {
                    stream(exchange, path.substring("/stream/".length()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static boolean isNamed(File dir, String path) throws IOException {
        File[] lists = dir.listFiles((d, name) -> name.endsWith(".json"));
        for (File list : lists == null ? new File[0] : lists) {
            if (new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains(path + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Sends audio in real time until the listener goes away. */
    private static void stream(HttpExchange exchange, String name) throws IOException {
        boolean withMetadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/aac");
        exchange.getResponseHeaders().set("icy-name", name);
        if (withMetadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] audio = new byte[META_INT];
        long start = System.currentTimeMillis();
        String sent = null;
        try {
            while (true) {
                out.write(audio);
                if (withMetadata) {
                    String title = name + " song " + (1 + (System.currentTimeMillis() - start) / 5000);
                    byte[] text = title.equals(sent) ? new byte[0]
                            : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                    block[0] = (byte) ((block.length - 1) / 16);
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                    sent = title;
                }
                out.flush();
                Thread.sleep(META_INT / 176);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
