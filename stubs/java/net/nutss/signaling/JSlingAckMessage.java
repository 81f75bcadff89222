/*
 * Stand-in for net.nutss.signaling.JSlingAckMessage of the NUTSS/STUNT library (not served): the
 * signaling server's answer that carries nothing but the receipt of a message.
 */
package net.nutss.signaling;

public class JSlingAckMessage {
}
