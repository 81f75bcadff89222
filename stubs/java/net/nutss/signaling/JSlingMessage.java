/*
 * Stand-in for net.nutss.signaling.JSlingMessage of the NUTSS/STUNT library (not served): a
 * JSling signaling message between two endpoint URIs.
 */
package net.nutss.signaling;

import java.net.URI;
import java.nio.ByteBuffer;

import net.nutss.SignalingMessage;

public class JSlingMessage implements SignalingMessage {

    public static class Type extends net.nutss.Enum {
        public static final Type JSLING_REGISTER = new Type(1);
        public static final Type JSLING_ROUTE = new Type(2);
        public static final Type JSLING_FORWARD = new Type(3);

        Type(int enumeration) {
            super(enumeration);
        }
    }

    public static class Response extends net.nutss.Enum {
        public static final Response JSLING_ERROR = new Response(1);
        public static final Response JSLING_SUCCESS = new Response(2);

        Response(int enumeration) {
            super(enumeration);
        }
    }

    private static int nextId;

    public URI source;
    public URI destination;
    public Object payload;
    public Type type;
    public Response response;
    /** Numbers the messages; a reply keeps the id of its request. */
    public int id;
    /** The message as encoded for a datagram transport; null when not encoded. */
    public ByteBuffer bbuf;

    public JSlingMessage(URI source, URI destination, Object payload) {
        this.source = source;
        this.destination = destination;
        this.payload = payload;
        synchronized (JSlingMessage.class) {
            id = ++nextId;
        }
    }

    public URI getSource() {
        return source;
    }

    public URI getDestination() {
        return destination;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isError() {
        return response == Response.JSLING_ERROR;
    }

    public boolean hasPayload() {
        return payload != null;
    }

    public String toString() {
        return "JSlingMessage[" + id + " " + source + " -> " + destination + " " + payload + "]";
    }
}
