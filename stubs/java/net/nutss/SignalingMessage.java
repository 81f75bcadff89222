/*
 * Stand-in for net.nutss.SignalingMessage of the NUTSS/STUNT library (not served): a message
 * carried by a SignalingContext between two endpoint URIs.
 */
package net.nutss;

import java.net.URI;

public interface SignalingMessage {

    URI getSource();

    URI getDestination();

    Object getPayload();
}
