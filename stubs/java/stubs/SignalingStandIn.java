/*
 * Stand-in for the JSling signaling server the STUNT endpoints reach at
 * http://signaling.example/stunt. Not the real server: it keeps the messages waiting for each
 * endpoint URI in memory. Requests and replies are the XML of
 * dimes.rendezvous.stunt.JSlingMessageTranslator: a REGISTER is answered with JSLING_SUCCESS,
 * any other JSlingMessage is kept for its destination and acked, and a ReceiveMessage poll waits
 * for the next message kept for its uri.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SignalingStandIn {

    public static final int PORT = 80;

    /** How long a poll waits for a message before it is answered with a bare ack. */
    static final long POLL_MILLIS = 10000;

    static final String ACK = "<JSlingAckMessage>\n</JSlingAckMessage>\n";

    /** Messages waiting for each endpoint URI, in the order sent. */
    static final Map<String, LinkedList<String>> waiting = new HashMap<>();
    /** Registrations of each URI so far; a new one ends the polls of the one before. */
    static final Map<String, Integer> registrations = new HashMap<>();

    static void start() throws IOException {
        HttpServer server = StandInServer.httpServer(PORT);
        if (server == null) return;
        server.createContext("/stunt", SignalingStandIn::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(DocumentHelper.parseText(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getRootElement());
        } catch (Exception e) {
            answer = "<JSlingErrorMessage>\n\t<cause>" + e.getMessage() + "</cause>\n</JSlingErrorMessage>\n";
        }
        MeasurementServerStandIn.reply(exchange, 200, answer);
    }

    static synchronized String answer(Element message) throws InterruptedException {
        if (message.getName().equals("JSlingMessage")) {
            String source = message.elementTextTrim("Source");
            if ("JSLING_REGISTER".equals(message.elementTextTrim("Type"))) {
                registrations.merge(source, 1, Integer::sum);
                SignalingStandIn.class.notifyAll();
                return "<JSlingMessage>\n\t<Type>JSLING_REGISTER</Type>\n\t<Response>JSLING_SUCCESS</Response>\n"
                        + "\t<Source>registrar@nutss.net</Source>\n\t<Dest>" + source + "</Dest>\n"
                        + "\t<id>" + message.elementTextTrim("id") + "</id>\n\t<Payload>null</Payload>\n</JSlingMessage>\n";
            }
            waiting.computeIfAbsent(message.elementTextTrim("Dest"), k -> new LinkedList<>()).add(message.asXML());
            SignalingStandIn.class.notifyAll();
            return ACK;
        }
        if (message.getName().equals("ReceiveMessage")) {
            String uri = message.elementTextTrim("uri");
            Integer registration = registrations.get(uri);
            LinkedList<String> queue = waiting.computeIfAbsent(uri, k -> new LinkedList<>());
            long end = System.currentTimeMillis() + POLL_MILLIS;
            while (queue.isEmpty() && java.util.Objects.equals(registration, registrations.get(uri)) && System.currentTimeMillis() < end) {
                SignalingStandIn.class.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return queue.isEmpty() ? ACK : queue.removeFirst();
        }
        throw new IllegalArgumentException("unknown message " + message.getName());
    }
}
