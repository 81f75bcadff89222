/*
 * Turns the callback-driven STUNT endpoint into blocking listen and connect calls. Each call
 * builds a fresh Lock and ConnectionHandler, hands the handler to the superclass, and waits on the
 * lock. One of the handler's accept, connect or error callbacks then stores a result, closes the
 * endpoint and releases the lock. The caller gets the stored channel or has the stored exception
 * thrown.
 */
package dimes.rendezvous.stunt;

import dimes.util.Lock;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.SocketChannel;

import net.nutss.SignalingContext;
import net.nutss.stunt.STUNTEndpoint;
import net.nutss.stunt.STUNTEventAdapter;

public class DimesStuntEndPoint extends STUNTEndpoint {

    public DimesStuntEndPoint() throws IOException {
        super();
    }

    /**
     *
     * @param id URI id of the stunt endpoint
     * @throws IOException error opening stunt endpoint
     */
    public DimesStuntEndPoint(URI id) throws IOException {
        super(id);
    }

    public DimesStuntEndPoint(URI id, SignalingContext sigContext)
        throws IOException {
        super(id, sigContext);
    }

    /**
     * blocks until someone is connecting to this endpoint then returns the socketChannel
     * @return SocketChannel
     * @throws Exception
     */
    public SocketChannel listen() throws Exception {
        // A new lock and handler per call, so each call waits only on its own handler's release.
        Lock lock = new Lock();
        ConnectionHandler handler = new ConnectionHandler(this, lock);
        super.listen(handler);
        lock.waitFor();
        // Success means no exception was recorded; the error path always leaves a non-null cause,
        // so there is always something to throw here.
        if (!handler.isConnected()) {
            throw handler.getExceptionCause();
        }
        return handler.getSocketChannel();
    }

    public SocketChannel connect(URI dest) throws Exception {
        Lock lock = new Lock();
        ConnectionHandler handler = new ConnectionHandler(this, lock);
        super.connect(dest, handler);
        lock.waitFor();
        if (!handler.isConnected()) {
            throw handler.getExceptionCause();
        }
        return handler.getSocketChannel();
    }

    private class ConnectionHandler
        extends STUNTEventAdapter {
        private final Lock lock;
        private Exception cause;
        private SocketChannel socketChannel;
        private final DimesStuntEndPoint point;

        public ConnectionHandler(DimesStuntEndPoint endPoint, Lock lock) {
            point = endPoint;
            this.lock = lock;
        }

        public Exception getExceptionCause() {
            return cause;
        }

        /**
         *
         * @param sock SocketChannel
         * @param remoteAddress URI
         */
        public void acceptHandler(SocketChannel sock, URI remoteAddress) {
            socketChannel = sock;
            point.close();
            lock.release();
        }

        public void connectHandler(SocketChannel sock) {
        	socketChannel = sock;
            point.close();
            lock.release();
        }

        /**
         * this method is called when the connection fails
         * @param e Exception
         */
        public void errorHandler(Exception e) {
            System.out.println("Error handler called...");
            cause = e;
            // A null exception from the library is replaced so that isConnected reports false and
            // listen or connect have an exception to throw.
            if (cause == null) {
                cause = new IOException("Couldn't connect STUNT End point.");
            }
            point.close();
            lock.release();
        }

        /**
         * Also true before any callback has run, so it is read only after the lock has been
         * released.
         */
        public boolean isConnected() {
            if (cause == null) {
                return true;
            } else {
                return false;
            }

        }

        public SocketChannel getSocketChannel() {
            return socketChannel;
        }
    }
}
