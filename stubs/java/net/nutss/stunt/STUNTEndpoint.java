/*
 * Stand-in for net.nutss.stunt.STUNTEndpoint of the NUTSS/STUNT library (not served), which sets
 * up TCP connections between endpoints named by URIs, through NATs, after signaling. This one
 * tries no NAT traversal: both ends register their URI through the given SignalingContext, the
 * connecting end sends an invite through it, the listening end answers with the address of a TCP
 * socket it listens on at 127.0.0.1, and the connecting end opens a plain SocketChannel to it.
 */
package net.nutss.stunt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import net.nutss.Continuation;
import net.nutss.Control;
import net.nutss.Dispatch;
import net.nutss.SignalingContext;
import net.nutss.SignalingMessage;

public class STUNTEndpoint {

    /** How long a connect waits for the peer's answer, in msec. */
    private static final int CONNECT_TIMEOUT = 30000;

    private final URI id;
    private final SignalingContext sigContext;
    private volatile boolean closed;
    private ServerSocketChannel server;

    public STUNTEndpoint() {
        this(null);
    }

    public STUNTEndpoint(URI id) {
        this(id, null);
    }

    /**
     * @param id the URI this endpoint registers as
     * @param sigContext the signaling it registers with; without one, listen and connect report
     * an error
     */
    public STUNTEndpoint(URI id, SignalingContext sigContext) {
        this.id = id;
        this.sigContext = sigContext;
    }

    /** Waits, on a thread of its own, for a peer to connect; reports to handler. */
    public void listen(STUNTEventAdapter handler) {
        start(null, handler);
    }

    /** Connects, on a thread of its own, to the endpoint registered as dest; reports to handler. */
    public void connect(URI dest, STUNTEventAdapter handler) {
        start(dest, handler);
    }

    /** Stops signaling and listening; a channel already handed over stays open. */
    public void close() {
        closed = true;
        if (sigContext != null) {
            sigContext.close();
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            Control.log.throwing("STUNTEndpoint", "close", e);
        }
    }

    private void start(final URI dest, final STUNTEventAdapter handler) {
        Thread dispatcher = new Thread("STUNT endpoint " + id) {
            public void run() {
                try {
                    dispatch(dest, handler);
                } catch (Exception e) {
                    if (!closed) {
                        handler.errorHandler(e);
                    }
                }
            }
        };
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    /**
     * Registers, then serves the signaling messages until a channel is handed over: a listening
     * endpoint (dest null) answers the first invite, a connecting one invites dest once
     * registered and connects to the address the answer names.
     */
    private void dispatch(URI dest, STUNTEventAdapter handler) throws Exception {
        if (sigContext == null) {
            throw new IOException("No signaling context for " + id);
        }
        final Exception[] failure = new Exception[1];
        Dispatch dispatch = new Dispatch() {
            public void callback(Continuation continuation, Object result) {
                if (result instanceof Exception) {
                    failure[0] = (Exception) result;
                }
            }
        };
        Selector selector = Selector.open();
        sigContext.registerChannel(selector);
        Continuation keepalive = sigContext.register(id);
        keepalive.init(null);
        int timeout = keepalive.step(null, dispatch);
        long due = System.currentTimeMillis() + timeout;
        long deadline = (dest == null) ? Long.MAX_VALUE : System.currentTimeMillis() + CONNECT_TIMEOUT;
        boolean invited = false;
        while (!closed) {
            if (timeout < 0 || !sigContext.isConnected()) {
                keepalive.cancel(dispatch);
                throw (failure[0] != null) ? failure[0] : new IOException("Signaling stopped for " + id);
            }
            long now = System.currentTimeMillis();
            if (now >= deadline) {
                throw new SocketTimeoutException(dest + " did not answer.");
            }
            if (now >= due) {
                timeout = keepalive.step(null, dispatch);
                due = now + timeout;
                continue;
            }
            selector.select(Math.min(due, deadline) - now);
            SignalingMessage msg;
            while (!closed && (msg = sigContext.receive(null)) != null) {
                if (msg.getPayload() instanceof STUNTMessage) {
                    if (answer(msg, dest, handler)) {
                        return;
                    }
                } else {
                    // a reply of the registrar
                    timeout = keepalive.step(msg, dispatch);
                    due = System.currentTimeMillis() + timeout;
                    if (dest != null && !invited && timeout >= 0) {
                        sigContext.send(sigContext.createMessage(id, dest,
                                new STUNTMessage(STUNTMessage.Stage.STUNT_INVITE, null)));
                        invited = true;
                    }
                }
            }
        }
    }

    /** @return true once a channel is handed over to handler */
    private boolean answer(SignalingMessage msg, URI dest, STUNTEventAdapter handler) throws IOException {
        STUNTMessage stunt = (STUNTMessage) msg.getPayload();
        if (dest == null && stunt.stage == STUNTMessage.Stage.STUNT_INVITE) {
            server = ServerSocketChannel.open();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            sigContext.send(sigContext.createReply(msg,
                    new STUNTMessage(STUNTMessage.Stage.STUNT_ACCEPT, server.getLocalAddress())));
            SocketChannel channel = server.accept();
            server.close();
            handler.acceptHandler(channel, msg.getSource());
            return true;
        }
        if (dest != null && stunt.stage == STUNTMessage.Stage.STUNT_ACCEPT) {
            handler.connectHandler(SocketChannel.open(stunt.pred));
            return true;
        }
        Control.log.warning("Ignored STUNT message " + msg);
        return false;
    }
}
