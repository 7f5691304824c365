package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the log collector server that AppLogReader posts to
 * (http://logs.collector.example/?log_id=...), which cannot be had here. It keeps what each POST
 * brings under its log_id, after what that id already has, and answers 200 with the number of
 * bytes it kept from that request; a request with no or an empty log_id gets 404. It takes the
 * absolute-URI request line of a proxied request, so a run points AppLogReader at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
public class LogCollector {
    private final HttpServer server;
    private final Map<String, StringBuilder> logs = new ConcurrentHashMap<>();
    /** Set by main: print a line for each request kept. */
    private volatile boolean printing;

    private LogCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a collector on the port, 0 for any free one. */
    public static LogCollector start(int port) throws IOException {
        LogCollector collector = new LogCollector(port);
        collector.server.start();
        return collector;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the collector keeps under the id, or null. */
    public String log(String logId) {
        StringBuilder log = logs.get(logId);
        return log == null ? null : log.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String logId = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith("log_id="))
                    logId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
        if (logId == null || logId.isEmpty()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        logs.computeIfAbsent(logId, id -> new StringBuilder()).append(new String(body, StandardCharsets.UTF_8));
        if (printing) System.out.println("log_id " + logId + ": kept " + body.length + " bytes");
        byte[] answer = String.valueOf(body.length).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Runs a collector by hand: LogCollector [port], 8080 by default. */
    public static void main(String[] args) throws IOException {
        LogCollector collector = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        collector.printing = true;
        System.out.println("log collector on 127.0.0.1:" + collector.port());
    }
}
