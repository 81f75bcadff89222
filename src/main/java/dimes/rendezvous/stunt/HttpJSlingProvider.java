/*
 * Implements the NUTSS signaling context over HTTP exchanges with a servlet rather than a socket
 * channel. send posts one translated XML message through one communicator and queues any
 * JSlingMessage reply. A daemon listener thread repeatedly posts a receive request through a
 * second communicator and queues any JSlingMessage that comes back. Both paths append to a shared
 * list under its monitor and wake the selector stored by registerChannel, so registerChannel must
 * come before register or any send; receive then drains the list. The listener waits on a
 * registration lock that the keepalive continuation releases when it sends its register packet.
 */
package dimes.rendezvous.stunt;

import dimes.comm2server.StandardCommunicator;
import dimes.measurements.treeroute.util.SuccessLock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.BindException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.LinkedList;

import net.nutss.Continuation;
import net.nutss.Control;
import net.nutss.Dispatch;
import net.nutss.SignalingContext;
import net.nutss.SignalingMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.ReceiveMessage;

public class HttpJSlingProvider
    implements SignalingContext {
    
  	/**
  	 * Stored by registerChannel; send and the listener wake it after queuing a message, and close
  	 * closes it.
  	 */
  	private Selector selector;

    /**
     * Incoming messages, guarded by synchronizing on the list itself because the listener thread
     * and send callers add to it while receive removes from it.
     */
    private LinkedList messagesList = new LinkedList();
    private final StandardCommunicator sendCommunicator;

    SignalingListenerThread listener;
    private URI localAddress;

    /**
     * Starts true and is set false only by the listener thread when one of its exchanges fails
     * while still running.
     */
    protected volatile boolean isConnected = true;
    private JSlingKeepalive keepAliveCont;
    /**
     * Released by the keepalive continuation each time it sends its register packet; the listener
     * waits on it before every receive exchange.
     */
    SuccessLock registrationLock = new SuccessLock();

    /**
     * default servlet url and connection type
     */
    public static final String defaultServletURL =
        "http://signaling.example/stunt";

    public static final int defaultConnectionType = StandardCommunicator.DIRECT_CONNECTION;

    /**
     * Sends and the listener's receive exchanges each get their own communicator, so the two
     * threads never share one.
     */
    private HttpJSlingProvider(StandardCommunicator sendCommunicator,
                               StandardCommunicator receiveCommunicator) {
        this.sendCommunicator = sendCommunicator;
        listener = new SignalingListenerThread(receiveCommunicator);
    }

    /**
     * Static Factory Method calls the getInstance with default parameters
     * @return new HttpJSlingProvider
     */
    public static HttpJSlingProvider getInstance() throws
        MalformedURLException {
        return getInstance(defaultServletURL, defaultConnectionType);
    }

    /**
     * Static factory method: returns instance of JSlingProvider according to the parameters
     * @param urlConnectionString:
     * String
     * URL String for the Jsling servlet.(for example: "http://localhost/DIMES/stunt")
     * @param connectionType:
     * integer
     * the following types are allowed:
     * StandardCommunicator.HTTP_URL_CONNECTION
     * StandardCommunicator.SOCKET_CONNECTION
     * @return new HttpJSlingProvider
     */
    public static HttpJSlingProvider getInstance(String urlConnectionString,
                                                 int connectionType)
        throws
        MalformedURLException {
        // Both communicators target the same URL with the same connection type.
        StandardCommunicator sendCommunicator =
            new StandardCommunicator(
                urlConnectionString, connectionType);
        StandardCommunicator receiveCommunicator =
            new StandardCommunicator(
                urlConnectionString, connectionType);

        return new HttpJSlingProvider(sendCommunicator,
                                      receiveCommunicator);

    }

    /**
     * Continuation that registers the local ID with the registrar and keeps it registered. init
     * builds the register packet. step is driven by the dispatcher with either a reply or some
     * other object, resends the packet as the state requires, and returns the next timeout from
     * the state it leaves the continuation in.
     */
    private static class JSlingKeepalive
        implements Continuation {
        // constants
        private static final int T_RETRY = 5000; // msec
        /**
         * T_RETRY is the wait after each register send, and T_EXPIRE the wait after a good reply
         * before the packet is sent again.
         */
        private static final int T_EXPIRE = 59000; // msec

        // state
        private State state;
        private HttpJSlingProvider sig;
        private int tries;

        public static class State
            extends net.nutss.Enum {
            /**
             * Initial state
             */
            public static final int START_ENUM = 1;

            /**
             * Register RESPONSE received
             */
            public static final int RESPONSE_RCVD_ENUM = 2;

            /**
             * Register HELLO sent
             */
            public static final int HELLO_SENT_ENUM = 3;

            /**
             * end state
             */
            public static final int STOP_ENUM = 4;

            /**
             * Each state carries the timeout step returns while in it: START 0, HELLO_SENT
             * T_RETRY, RESPONSE_RCVD T_EXPIRE, STOP -1.
             */
            public static final State START = new State(START_ENUM, 0);
            public static final State HELLO_SENT = new State(HELLO_SENT_ENUM,
                T_RETRY);

            public static final State RESPONSE_RCVD = new State(
                RESPONSE_RCVD_ENUM, T_EXPIRE);

            public static final State STOP = new State(STOP_ENUM, -1);

            private final int timeout;

            State(int enumeration, int timeout) {
                super(enumeration);
                this.timeout = timeout;
            }

            int getTimeout() {
                return timeout;
            }
        }

        /**
         * Set by step on failure, or by the provider's listener thread when its exchange fails;
         * cancel reports it through the dispatcher. Volatile because another thread writes it.
         */
        private volatile Exception reason = null;
        private URI id;
        private JSlingMessage pkt;
        private final SuccessLock myLock;

        /**
         *
         * @param id URI
         * @throws UnknownHostException if server host is unknown
         * @throws IOException if host could not be contacted
         */

        JSlingKeepalive( URI id,  HttpJSlingProvider context,
                        SuccessLock myLock) throws
            UnknownHostException, IOException {
            // save input
            this.id = id;
            sig = context;
            this.myLock = myLock;
        }

        public SignalingMessage init(SignalingMessage msg) {
            try {
                // Register packet with no payload, addressed to the registrar; the same object is
                // reused for every resend.
                pkt = new JSlingMessage(id,
                                        new URI("registrar@nutss.net"), null);
                pkt.type = JSlingMessage.Type.JSLING_REGISTER;

                // initialize state
                state = State.START;

                return pkt;
            }
            catch (URISyntaxException e) {

                Control.log.throwing(
                    "JSlingKeepalive", "init", e);
                // Returns null when the registrar URI cannot be parsed.
                return null;
            }
        }

        public int step(Object object, Dispatch dispatch) {
            try {
                // A JSlingMessage is the registrar's reply; any other object drives the
                // send-and-retry cycle below.
                if (object instanceof JSlingMessage) {
                    JSlingMessage msg = (
                        JSlingMessage) object;

                    // An error reply stops the cycle and records a BindException for cancel to
                    // report.
                    if (msg.isError()) {
                        state = State.STOP;
                        reason = new BindException("ID in use.");
                    }
                    else {
                        state = State.RESPONSE_RCVD;
                        // A payload carried on a good reply is passed to the dispatcher's callback
                        // for this continuation.
                        if (msg.hasPayload()) {
                            dispatch.callback(this,
                                msg.getPayload());
                        }
                    }
                }
                else {
                    switch (state.getEnumeration()) {
                        case   State.START_ENUM:
                        case   State.RESPONSE_RCVD_ENUM:
                            // Sending from START or RESPONSE_RCVD also releases the registration
                            // lock, which lets the listener thread start or continue its receive
                            // exchanges; tries counts this as the first send.
                            sig.send(pkt);
                            myLock.release();
                            tries = 1;
                            state = State.HELLO_SENT;
                            break;
                        case   State.HELLO_SENT_ENUM:
                            // Worked example: the first send sets tries to 1; the next two
                            // HELLO_SENT steps see 1 and 2, so they resend, making three sends;
                            // the third sees 3 and stops with a binding timeout.
                            if (tries++ < 3) {
                                sig.send(pkt);
                            }
                            else {
                                state = State.STOP;
                                reason = new SocketTimeoutException("Binding Timeout");
                            }
                    }
                }
            }
            catch (IOException e) {
                // Any send failure stops the continuation, with that exception kept as the reason.
                Control.log.throwing("JSlingKeepalive", "step", e);
                reason = e;
                state = State.STOP;
            }
            // The wait comes from the state just entered, for example T_RETRY right after a send.
            return state.getTimeout();
        }

        public void cancel(Dispatch dispatch) {
            Control.log.finest("Canceling keepalive...");
            if (reason != null) {
                Control.log.throwing(
                    "JSlingKeepalive", "cancel", reason);
                // Only a recorded failure is passed back; a cancel with no reason reports nothing.
                dispatch.callback(this, reason);
            }
        }
    }

    /**
     * No channel is registered, because messages arrive through HTTP exchanges; the selector is
     * kept so queued messages can wake it.
     */
    public SelectionKey registerChannel(Selector selector) {
        // registers nothing...
        this.selector = selector;
        return null;
    }

    public SignalingMessage receive(SelectionKey key) {
        synchronized (messagesList) {
            if (messagesList.isEmpty()) {
                return null;
            }
            System.out.println(messagesList);
            // Returns the oldest queued message, or null when none is waiting.
            return (SignalingMessage) messagesList.removeFirst();
        }
    }

    /**
     *
     * @param msg SignalingMessage
     * @return JSlingMessage if SignalingMessage is not JSlingMessage, bad news i'm afraid.
     */
    private JSlingMessage check(SignalingMessage msg) {
        if (msg instanceof JSlingMessage) {
            return (JSlingMessage) msg;
        }
        else {
            throw new IllegalArgumentException(
                "JSlingMessage required");
        }
    }

    /**
     * The servlet's immediate response to a send is queued as an incoming message. A translation
     * failure is rethrown as an IOException, and an error response is thrown as one.
     */
    public void send(SignalingMessage message) throws IOException {

        JSlingMessage msg = check(message);

        Control.log.finest(
            "sending  msg=" + msg);
        String xmlMessageString = null;
        Object response = null;
        try {
            xmlMessageString = JSlingMessageTranslator.
                transform(message);

            ByteArrayOutputStream responseStringStream =
                new ByteArrayOutputStream();
            sendCommunicator.exchangeFiles(new BufferedReader(new
                StringReader(xmlMessageString)), responseStringStream);
            response = JSlingMessageTranslator.invert(responseStringStream.
                toString());
        }
        catch (MessageTranslationException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

        // A response of neither kind is dropped without error.
        if (response instanceof JSlingMessage) {
            synchronized (messagesList) {
                messagesList.addLast((SignalingMessage) response);
            }
            selector.wakeup();
        }
        else if (response instanceof JSlingErrorMessage) {
            throw new IOException(
                "Error conecting to jsling provider :" +
                ( (JSlingErrorMessage) response).cause);
        }
    }

    /**
     * Starts the listener as a daemon thread, so it does not keep the JVM running. The listener
     * then blocks on the registration lock until the returned continuation's first step sends the
     * register packet. A second call would start the same Thread again, which Thread.start
     * rejects.
     */
    public Continuation register(URI localAddress) throws
        UnknownHostException {
        this.localAddress = localAddress;
        listener.setlocalAddress(this.localAddress);
        listener.setDaemon(true);
        listener.start();
        try {
            keepAliveCont = new JSlingKeepalive(localAddress,
                this, registrationLock);
            return keepAliveCont;
        }
        catch (IOException e) {
            // Returns null when the keepalive cannot be created.
            Control.log.throwing("JSlingProvider", "register", e);
            return null;
        }
    }

    public SignalingMessage createMessage(URI source, URI dest,
                                          Object payload) {
        return new JSlingMessage(source, dest, payload);
    }

    public SignalingMessage createReply(SignalingMessage msg,
                                        Object payload) {
        JSlingMessage jmsg = check(msg);
        // The reply swaps source and destination and copies the request's id, pairing the reply
        // with its request.
        JSlingMessage rmsg = new JSlingMessage(jmsg.getDestination(),
                                               jmsg.getSource(),
                                               payload);
        rmsg.id = jmsg.id;
        return rmsg;
    }

    public SignalingMessage setMessage(SignalingMessage msg,
                                       Object payload) {
        JSlingMessage jmsg = check(msg);
        jmsg.payload = payload;
        jmsg.bbuf = null;
        return msg;
    }

    public boolean hasMessages() {
        return !messagesList.isEmpty();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void close() {
        // The listener checks its flag only between exchanges, so it stops after its current
        // exchange ends.
        listener.stopRunning();
        try {
          selector.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }

    private class SignalingListenerThread
        extends Thread {

        private final StandardCommunicator receiveCommunicator;

        private URI uri;

        volatile boolean running = true;

        public SignalingListenerThread(StandardCommunicator
                                       receiveCommunicator) {
            this.receiveCommunicator = receiveCommunicator;

        }

        /**
         * @param uri URI uri in login@domain.net
         */
        public void setlocalAddress(URI uri) {
            this.uri = uri;
        }

        public void stopRunning() {
            running = false;
        }

        public void run() {
            while (running) {
                // Waits until the keepalive has sent its register packet, so receive requests
                // follow registration.
                try {
                    // block until the coast is clear...
                    registrationLock.waitFor();

                    Control.log.info(
                        "Exchanging files with Stunt Servlet...");
                    // Each pass posts a receive request for this peer's URI and takes back one
                    // translated message.
                    String xmlMessageString = JSlingMessageTranslator.
                        transform(new ReceiveMessage(uri));

                    ByteArrayOutputStream responseStringStream =
                        new ByteArrayOutputStream();

                    receiveCommunicator.exchangeFiles(new BufferedReader(new
                        StringReader(xmlMessageString)),
                                                      responseStringStream);

                    Object message = JSlingMessageTranslator.
                        invert(responseStringStream.toString());

                    if (message instanceof JSlingMessage) {
                        synchronized (messagesList) {
                            messagesList.addLast(
                                (SignalingMessage) message);
                        }
                        selector.wakeup();
                    }
                    else if (message instanceof JSlingErrorMessage) {
                        Control.log.info(
                            "Accepted error message... Checking connection.");
                        // An error response is rethrown so it reaches the shared failure handling
                        // below.
                        throw new Exception(
                            ( (JSlingErrorMessage) message).
                            cause);
                    }
                    else {
                        Control.log.warning(
                            "Accepted and thrown unidentified message object :" +
                            message.getClass());
                    }
                }
                catch (Exception e) {
                    // Failures after stopRunning are ignored. Otherwise the provider is marked
                    // disconnected, the keepalive's reason is set so its cancel reports it, and
                    // the selector is woken. In both cases any exception ends the loop.
                    if (running) {
                        Control.log.warning(
                            "Error registered while awaiting HTTP message :" +
                            e.getMessage());
                        e.printStackTrace();
                        isConnected = false;
                        keepAliveCont.reason = e;
                        selector.wakeup();
                    }
                    running = false;
                }
            }
        }
    }
}
