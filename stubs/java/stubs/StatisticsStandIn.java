/*
 * Stand-in for the measurement server's user statistics (GET /statistics?user=&agent=).
 * Not the real server: it answers from the users it holds in MeasurementServerStandIn.users.
 * A user's record lists its agents in "agents" (comma separated; the asking agent is added) and
 * holds each agent's counts as "total:<agent>" and "weekly:<agent>" = "measurements,asNodes,asEdges"
 * (none when the server has no measurements of that agent). The reply:
 * <statistics user= group=> with <total> rows (the user's totals, this week, and the group's totals),
 * then an <agent> (total) and a <weekly> row per agent; or <error>reason</error>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class StatisticsStandIn implements HttpHandler {

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = MeasurementServerStandIn.form(exchange);
        String user = form.getOrDefault("user", ""), agent = form.getOrDefault("agent", "");
        StringBuilder xml = new StringBuilder();
        synchronized (MeasurementServerStandIn.users) {
            if (user.isEmpty()) {
                MeasurementServerStandIn.reply(exchange, 200, "<error>No user name given</error>");
                return;
            }
            Map<String, String> record = MeasurementServerStandIn.users.computeIfAbsent(user, k -> new java.util.HashMap<>());
            Set<String> agents = agents(record);
            if (!agent.isEmpty() && agents.add(agent)) record.put("agents", String.join(",", agents));
            String group = record.getOrDefault("group", "");
            xml.append("<statistics user=\"").append(escape(user)).append("\" group=\"").append(escape(group)).append("\">");
            row(xml, "total", "Total of " + user, sum(record, "total"));
            row(xml, "total", "This week of " + user, sum(record, "weekly"));
            if (!group.isEmpty()) {
                int[] groupTotal = new int[3];
                for (Map<String, String> member : MeasurementServerStandIn.users.values())
                    if (group.equals(member.get("group"))) add(groupTotal, sum(member, "total"));
                row(xml, "total", "Total of group " + group, groupTotal);
            }
            for (String name : agents) row(xml, "agent", name, counts(record, "total:" + name));
            for (String name : agents) row(xml, "weekly", name, counts(record, "weekly:" + name));
        }
        MeasurementServerStandIn.reply(exchange, 200, xml.append("</statistics>").toString());
    }

    private static Set<String> agents(Map<String, String> record) {
        Set<String> agents = new LinkedHashSet<>();
        for (String name : record.getOrDefault("agents", "").split(",")) if (!name.isEmpty()) agents.add(name);
        return agents;
    }

    private static int[] counts(Map<String, String> record, String key) {
        int[] counts = new int[3];
        String[] parts = record.getOrDefault(key, "0,0,0").split(",");
        for (int i = 0; i < 3; i++) counts[i] = Integer.parseInt(parts[i].trim());
        return counts;
    }

    private static int[] sum(Map<String, String> record, String period) {
        int[] total = new int[3];
        for (String name : agents(record)) add(total, counts(record, period + ":" + name));
        return total;
    }

    private static void add(int[] total, int[] counts) {
        for (int i = 0; i < 3; i++) total[i] += counts[i];
    }

    private static void row(StringBuilder xml, String element, String name, int[] counts) {
        xml.append('<').append(element).append(" name=\"").append(escape(name)).append("\" measurements=\"").append(counts[0])
           .append("\" asNodes=\"").append(counts[1]).append("\" asEdges=\"").append(counts[2]).append("\"/>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
