/*
 * Stand-in for the servers the agent talks to (rendezvous registry/relay, JSling signaling,
 * the measurement server and NTP). Not the real servers: a small program that answers the
 * agent's requests from what it keeps in memory, bound to 127.0.0.1 only.
 * Start: java -cp target/classes:<dependencies> stubs.StandInServer
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StandInServer {

    private static boolean started;

    /**
     * Starts every part once; a part whose port is already taken is taken to be running in
     * another process.
     */
    public static synchronized void startAll() throws IOException {
        if (started) return;
        started = true;
        MeasurementServerStandIn.start(MeasurementServerStandIn.PORT);
        NtpStandIn.start();
        RendezvousStandIn.start();
        SignalingStandIn.start();
    }

    /** An HTTP server on 127.0.0.1:port, or null when the port is taken. */
    static HttpServer httpServer(int port) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            return server;
        } catch (BindException e) {
            return null;
        }
    }

    public static void main(String[] args) throws IOException {
        startAll();
        System.out.println("stand-in servers running");
    }
}
