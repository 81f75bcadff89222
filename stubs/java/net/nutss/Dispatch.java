/*
 * Stand-in for net.nutss.Dispatch of the NUTSS/STUNT library (not served): what a continuation
 * reports its results and failures to.
 */
package net.nutss;

public interface Dispatch {

    /** @param result a payload received by continuation, or the Exception that stopped it */
    void callback(Continuation continuation, Object result);
}
