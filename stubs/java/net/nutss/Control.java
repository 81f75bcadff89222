/*
 * Stand-in for net.nutss.Control of the NUTSS/STUNT library (not served): the library's logger.
 */
package net.nutss;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Control {

    /** The logger of the signaling and STUNT classes. */
    public static final Logger log = Logger.getLogger("net.nutss");

    /** Sends every record of the library's logger to the console. */
    public static void logToConsole() {
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        log.addHandler(handler);
        log.setLevel(Level.ALL);
    }
}
