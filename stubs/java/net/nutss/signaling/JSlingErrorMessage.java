/*
 * Stand-in for net.nutss.signaling.JSlingErrorMessage of the NUTSS/STUNT library (not served):
 * the signaling server's answer to a request it could not serve.
 */
package net.nutss.signaling;

public class JSlingErrorMessage {

    public String cause;

    public JSlingErrorMessage(String cause) {
        this.cause = cause;
    }
}
