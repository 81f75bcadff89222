/*
 * Stand-in for the measurement server's user services: the group list, updates of a user's
 * details (user name, agent name, country, email, group create/join/leave, automatic update)
 * and password change. Not the real server: it keeps the users in MeasurementServerStandIn.users
 * (keys as the agent's property names; a group exists while a user is in it).
 * Requests are form fields; a reply is <reply> with <ok name="field" value="..."/> or
 * <error name="field" value="...">reason</error> per field asked (no value for a password), or
 * <groups><group>name</group>...</groups>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

class UserDetailsStandIn implements HttpHandler {

    /** Fields of a details update that are stored as they come. */
    private static final String[] PLAIN_FIELDS = {"agentName", "country", "email", "automaticUpdate"};

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = MeasurementServerStandIn.form(exchange);
        String answer;
        synchronized (MeasurementServerStandIn.users) {
            String path = exchange.getHttpContext().getPath();
            if (path.endsWith("groups")) answer = groups();
            else if (path.endsWith("password")) answer = password(form);
            else answer = details(form);
        }
        MeasurementServerStandIn.reply(exchange, 200, answer);
    }

    private static TreeSet<String> groupNames() {
        TreeSet<String> names = new TreeSet<>();
        for (Map<String, String> user : MeasurementServerStandIn.users.values())
            if (!user.getOrDefault("group", "").isEmpty()) names.add(user.get("group"));
        return names;
    }

    private static String groups() {
        StringBuilder xml = new StringBuilder("<groups>");
        for (String name : groupNames()) xml.append("<group>").append(escape(name)).append("</group>");
        return xml.append("</groups>").toString();
    }

    /** The record of the user named in field "user", made on first contact. */
    private static Map<String, String> user(Map<String, String> form) {
        return MeasurementServerStandIn.users.computeIfAbsent(form.getOrDefault("user", ""), k -> new HashMap<>());
    }

    private static String details(Map<String, String> form) {
        StringBuilder reply = new StringBuilder("<reply>");
        String name = form.getOrDefault("user", "");
        String newName = form.get("userName");
        if (newName != null) {
            if (MeasurementServerStandIn.users.containsKey(newName) && !newName.equals(name)) {
                reply.append(answer("error", "userName", newName, "The user name is taken"));
            } else {
                Map<String, String> record = user(form);
                MeasurementServerStandIn.users.remove(name);
                MeasurementServerStandIn.users.put(newName, record);
                name = newName;
                reply.append(answer("ok", "userName", newName, ""));
            }
        }
        if (name.isEmpty()) return reply.append(answer("error", "userName", "", "No user name given")).append("</reply>").toString();
        Map<String, String> record = MeasurementServerStandIn.users.computeIfAbsent(name, k -> new HashMap<>());
        for (String field : PLAIN_FIELDS) {
            if (form.get(field) == null) continue;
            record.put(field, form.get(field));
            reply.append(answer("ok", field, form.get(field), ""));
        }
        String action = form.get("groupAction"), group = form.getOrDefault("groupName", "").trim();
        if (action != null) {
            boolean exists = groupNames().contains(group);
            if (action.equals("create") && exists)
                reply.append(answer("error", "group", group, "The group already exists"));
            else if (action.equals("join") && !exists)
                reply.append(answer("error", "group", group, "There is no such group"));
            else {
                record.put("group", action.equals("delete") ? "" : group);
                record.put("groupOwner", String.valueOf(action.equals("create")));
                reply.append(answer("ok", "group", group, ""));
            }
        }
        return reply.append("</reply>").toString();
    }

    private static String password(Map<String, String> form) {
        Map<String, String> record = user(form);
        String current = record.get("password");
        String wanted = form.getOrDefault("new", "");
        String reply;
        if (current != null && !current.equals(form.get("current")))
            reply = answer("error", "password", null, "The current password is wrong");
        else if (wanted.isEmpty())
            reply = answer("error", "password", null, "The new password is empty");
        else {
            record.put("password", wanted);
            reply = answer("ok", "password", null, "");
        }
        return "<reply>" + reply + "</reply>";
    }

    /** An ok or error element for a field, with the value asked for when not null. */
    private static String answer(String kind, String field, String value, String reason) {
        return "<" + kind + " name=\"" + field + "\"" + (value == null ? "" : " value=\"" + escape(value) + "\"") + ">"
                + escape(reason) + "</" + kind + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
