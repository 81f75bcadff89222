/*
 * Stand-in for the rendezvous server (peer registry and message relay) the agents reach at
 * http://rendezvous-host.example:8080/DevelopmentDIMES/rendezvous. Not the real server: it keeps
 * the registered agents and the messages waiting for them in memory. Requests are the XML of
 * dimes.rendezvous.message.RendezvousMessagesFactory and QueryFactory; replies use the same
 * element names (Agent, metadata, action name=, timeoutExceeded, pleaseRegister, data).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RendezvousStandIn {

    public static final int PORT = 8080;

    /** The NTP server the NTP-Servers-List query names: the NTP stand-in. */
    static final String NTP_SERVER = "127.0.0.1:" + NtpStandIn.PORT;

    /** A message waiting for an agent: the sender's index and the message's Agent element. */
    record Waiting(String from, String xml) {
    }

    /** Registered agents: index to the IP they registered with. */
    static final Map<String, String> registered = new HashMap<>();
    /** Messages waiting for each agent, by index, in the order sent. */
    static final Map<String, List<Waiting>> waiting = new HashMap<>();

    static void start() throws IOException {
        HttpServer server = StandInServer.httpServer(PORT);
        if (server == null) return;
        server.createContext("/DevelopmentDIMES/rendezvous", RendezvousStandIn::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Element root = DocumentHelper.parseText(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getRootElement();
            answer = answer(root.getName().equals("Agent") ? root : root.element("Agent"));
        } catch (Exception e) {
            MeasurementServerStandIn.reply(exchange, 400, "Bad request: " + e);
            return;
        }
        MeasurementServerStandIn.reply(exchange, 200, answer);
    }

    /** The reply to the request of one agent. */
    static synchronized String answer(Element agent) throws InterruptedException {
        String index = agent.attributeValue("index");
        Element metadata = agent.element("metadata");
        String action = metadata.element("action").attributeValue("name");
        List<String> group = new ArrayList<>();
        Element peerGroup = metadata.element("peerGroup");
        if (peerGroup != null) {
            for (Element peer : peerGroup.elements("peer")) group.add(peer.getTextTrim());
        }
        String timeout = metadata.elementTextTrim("timeout");
        long timeoutMillis = timeout == null ? 30000 : Long.parseLong(timeout);

        if (action.equals("register")) {
            registered.put(index, agent.elementTextTrim("IP"));
            return agent(index, action("ack") + action(action));
        }
        if (!registered.containsKey(index)) {
            // a query is still answered as one (with no result), so the agent reads it as a query answer
            Element query = metadata.element("query");
            return agent(index, action("ack") + "\t\t<pleaseRegister />\n" + (query == null ? ""
                    : "\t\t<query>\n\t\t\t<type>" + query.elementTextTrim("type") + "</type>\n\t\t</query>\n"));
        }
        switch (action) {
            case "logout":
                registered.remove(index);
                waiting.remove(index);
                return agent(index, action("ack") + action(action));
            case "syn":
                // synchronized only with peers that are there: a syn to an unknown agent is acked alone
                return agent(index, action("ack") + (registered.keySet().containsAll(group) ? action(action) : ""));
            case "fin":
                waiting.getOrDefault(index, new ArrayList<>()).removeIf(w -> group.contains(w.from()));
                return agent(index, action("ack") + action(action));
            case "send":
            case "ack": // a peer acknowledging a message with data of its own
                relay(index, group, agent.asXML());
                return agent(index, action("ack") + action(action));
            case "sendReceive":
                relay(index, group, agent.asXML());
                return receive(index, group, timeoutMillis);
            case "receive":
                return receive(index, group, timeoutMillis);
            case "query":
                return query(index, metadata.element("query"));
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Keeps the message for every registered agent of the group. */
    static void relay(String from, List<String> group, String xml) {
        for (String to : group) {
            if (registered.containsKey(to)) waiting.computeIfAbsent(to, k -> new ArrayList<>()).add(new Waiting(from, xml));
        }
        RendezvousStandIn.class.notifyAll();
    }

    /** Waits up to timeoutMillis for messages to index from the group; answers all there are. */
    static String receive(String index, List<String> group, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        StringBuilder found = new StringBuilder();
        while (true) {
            Iterator<Waiting> i = waiting.getOrDefault(index, new ArrayList<>()).iterator();
            while (i.hasNext()) {
                Waiting message = i.next();
                if (group.contains(message.from())) {
                    found.append(message.xml()).append('\n');
                    i.remove();
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.length() > 0 || left <= 0) break;
            RendezvousStandIn.class.wait(left);
        }
        if (found.length() == 0) {
            return "<messages>\n\t<metadata>\n\t\t<timeoutExceeded />\n\t</metadata>\n</messages>\n";
        }
        return "<messages>\n\t<metadata>\n" + action("ack") + "\t</metadata>\n" + found + "</messages>\n";
    }

    /**
     * NTP-Servers-List names the NTP stand-in; Treeroute names the IP its peer (or, when it names
     * none, another agent) registered with.
     */
    static String query(String index, Element query) {
        String type = query.elementTextTrim("type");
        String result = null;
        if (type.equals("NTP-Servers-List")) {
            result = "\t\t\t\t<server>" + NTP_SERVER + "</server>\n";
        } else if (type.equals("Treeroute")) {
            Element parameters = query.element("parameters");
            String peer = parameters == null ? null : parameters.elementTextTrim("param");
            if (peer == null) {
                // no peer named: the server assigns a partner, here another registered agent
                peer = registered.keySet().stream().filter(other -> !other.equals(index)).findFirst().orElse(null);
            }
            if (peer != null && registered.containsKey(peer)) result = "\t\t\t\t<IP>" + registered.get(peer) + "</IP>\n";
        }
        // a query it cannot answer is not acked
        return agent(index, (result == null ? "" : action("ack")) + action("query")
                + "\t\t<query>\n\t\t\t<type>" + type + "</type>\n"
                + (result == null ? "" : "\t\t\t<result>\n" + result + "\t\t\t</result>\n")
                + "\t\t</query>\n");
    }

    static String agent(String index, String metadata) {
        return "<Agent index='" + index + "' >\n\t<metadata>\n" + metadata + "\t</metadata>\n</Agent>\n";
    }

    static String action(String name) {
        return "\t\t<action name=\"" + name + "\" />\n";
    }
}
