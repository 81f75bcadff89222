package dimes.util.logging;

import dimes.util.DipslayServer;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Handler for dispatching every log message
 * to a display server.
 * 
 * 
 */
public class DisplayUpdateHandler extends ConsoleHandler {
    
    private DipslayServer server;
    
    /**
     * @param aServer is the server that'll be dispatching the logs
     * 
     */
    public  DisplayUpdateHandler(DipslayServer aServer) {
        this.server = aServer;
        // ConsoleHandler starts at level INFO. Raising it to ALL lets the logger's own level
        // decide what reaches the display server.
        setLevel(Level.ALL);
    }
    
    /**
     * dispatch the log to the display server
     * @param log the log to shove up the minds of whoever hooked up
     */
    public void publish(final LogRecord log) {
        if (!isLoggable(log)) return;
        // Only the raw message text is sent. The formatter is not applied and record parameters
        // are not filled in.
        this.server.publish(log.getMessage());
    }//publish
   
}//DisplayUpdateHandler
