/*
 * Stand-in for net.nutss.signaling.ReceiveMessage of the NUTSS/STUNT library (not served): a poll
 * of the signaling server for the next message addressed to localAddress.
 */
package net.nutss.signaling;

import java.net.URI;

public class ReceiveMessage {

    public URI localAddress;

    public ReceiveMessage(URI localAddress) {
        this.localAddress = localAddress;
    }
}
