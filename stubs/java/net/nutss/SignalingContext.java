/*
 * Stand-in for net.nutss.SignalingContext of the NUTSS/STUNT library (not served): the signaling
 * transport a STUNT endpoint registers with and exchanges messages through.
 */
package net.nutss;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SignalingContext {

    /** Hands over the dispatcher's selector, woken when messages arrive. */
    SelectionKey registerChannel(Selector selector);

    /** @return the next received message, or null */
    SignalingMessage receive(SelectionKey key);

    void send(SignalingMessage message) throws IOException;

    /** @return the continuation that registers localAddress and keeps it registered */
    Continuation register(URI localAddress) throws UnknownHostException;

    SignalingMessage createMessage(URI source, URI dest, Object payload);

    SignalingMessage createReply(SignalingMessage msg, Object payload);

    boolean isConnected();

    void close();
}
