/*
 * Stand-in for the measurement server (groups, user statistics, user/agent detail updates,
 * password change, public address echo). Not the real server: it keeps what it is sent in
 * memory and answers from it. HTTP on 127.0.0.1:8090 (property init.urls.measurementServer).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MeasurementServerStandIn {

    public static final int PORT = 8090;

    /** Everything the server was told, by user name: property name to value. */
    static final Map<String, Map<String, String>> users = new HashMap<>();

    /**
     * Serves on 127.0.0.1:port (0: any free port).
     *
     * @return the port served, or -1 when it is taken
     */
    public static int start(int port) throws IOException {
        HttpServer server = StandInServer.httpServer(port);
        if (server == null) return -1;
        server.createContext("/statistics", new StatisticsStandIn());
        for (String path : new String[] {"/groups", "/details", "/password"}) server.createContext(path, new UserDetailsStandIn());
        server.createContext("/publicAddress", MeasurementServerStandIn::publicAddress);
        server.start();
        return server.getAddress().getPort();
    }

    /** The form fields of a request: its query string and a url-encoded POST body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Public address echo: the address and port the request came from. */
    static void publicAddress(HttpExchange exchange) throws IOException {
        java.net.InetSocketAddress from = exchange.getRemoteAddress();
        reply(exchange, 200, "<PublicAddress ip='" + from.getAddress().getHostAddress() + "' port='" + from.getPort() + "' />");
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
