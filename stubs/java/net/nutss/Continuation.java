/*
 * Stand-in for net.nutss.Continuation of the NUTSS/STUNT library (not served): a task the
 * endpoint's dispatcher drives with the messages it receives and the timeouts it asks for.
 */
package net.nutss;

public interface Continuation {

    /** @return the first message to send, or null. */
    SignalingMessage init(SignalingMessage msg);

    /**
     * Called with a received message, or with null when the last timeout asked for has passed.
     * @return the next timeout in msec; a negative value stops the continuation.
     */
    int step(Object object, Dispatch dispatch);

    /** Called once the continuation stopped; reports its failure, if any, through dispatch. */
    void cancel(Dispatch dispatch);
}
