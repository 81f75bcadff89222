package dimes.gui.util;

import dimes.comm2server.StandardCommunicator;
import dimes.util.logging.Loggers;

import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Fetches the names of the existing groups from the measurement server
 * (init.urls.measurementServer + "/groups").
 */
public class GroupGetter {

    /**
     * The group names, or an empty Vector when the server cannot be asked.
     */
    public Vector getGroups() {
        Vector groups = new Vector();
        try {
            Element root = StandardCommunicator.exchangeWithMeasurementServer("/groups", "");
            for (Iterator i = root.elementIterator("group"); i.hasNext();)
                groups.add(((Element) i.next()).getText());
        } catch (Exception e) {
            Loggers.getLogger(GroupGetter.class).warning("Could not get the group list: " + e);
        }
        return groups;
    }
}
