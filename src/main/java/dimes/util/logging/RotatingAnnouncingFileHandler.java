package dimes.util.logging;

import dimes.util.Announcer;
import dimes.util.Listener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The RotatingAnnouncingFileHandler is a rotating FileHandler that
 * announces the fact it's rotated to its listeners.
 * 
 * see {@link RotatingFileHandler} for more on rotating file handlers,
 * to find out how rotation is done.
 */
public class RotatingAnnouncingFileHandler
    extends RotatingFileHandler
    implements Announcer {
        
    /**
     * A set, so a listener added twice is notified once. Notification order is unspecified.
     */
    private HashSet listeners = new HashSet();
        
    /**
     * Constructor
     * @param aDir
     * @param aSuffix
     * @throws IOException
     * @throws SecurityException
     */
    public RotatingAnnouncingFileHandler(String aDir, String aSuffix) throws IOException, SecurityException {
        super(aDir,aSuffix);
    }//RotatingAnnouncingFileHandler
        
    /**
     * Rotates the file and announces the rotation
     * to all listeners.
     * @throws SecurityException
     */
    protected void rotate()
    throws SecurityException, FileNotFoundException {
    	// Listeners are told only after the new file is in place. If rotation throws, no
    	// announcement is made.
    	super.rotate();
		announce();
	}//rotate
    
    /**
     * Rotates the file without announcing the rotation.
     * @param aListener is the listener to not announce to
     * @throws SecurityException
     */
    public void rotate( Listener aListener)
    throws SecurityException, FileNotFoundException {
    	super.rotate();
	}//rotate
    
    /**
     * @see dimes.util.Announcer#announce()
     */
    public void announce() {
		// Each listener receives this handler. Adding or removing listeners from inside listen()
		// makes the iterator throw ConcurrentModificationException.
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			Listener aListener = (Listener) iter.next();
			aListener.listen(this);
		}
    }//announce
    
    /**
     * triggers that when the handler rotates, 
     * aListener will be invoked
     * @param aListener is the listener to be added to the list
     */
    public void addListener( Listener aListener) {
        // Duplicates are decided by the listener's equals and hashCode.
        listeners.add(aListener);
    }//addListener
    
    /**
     * triggers that when the handler rotates, 
     * no event wil be fired for aListener
     * @param aListener is the listener to be removed from the list
     */
    public void removeListener( Listener aListener) {
        // Removal matches by equals. Removing an absent listener does nothing.
        listeners.remove(aListener);
    }//removeListener
}//RotatingAnnouncingFileHandler
