/*
 * Stand-in for net.nutss.stunt.STUNTEventAdapter of the NUTSS/STUNT library (not served): the
 * handler a STUNT endpoint reports the outcome of listen and connect to. Each method does
 * nothing until overridden.
 */
package net.nutss.stunt;

import java.net.URI;
import java.nio.channels.SocketChannel;

public class STUNTEventAdapter {

    /** A peer connected to a listening endpoint. */
    public void acceptHandler(SocketChannel sock, URI remoteAddress) {
    }

    /** A connect reached the peer. */
    public void connectHandler(SocketChannel sock) {
    }

    /** listen or connect failed. */
    public void errorHandler(Exception e) {
    }
}
