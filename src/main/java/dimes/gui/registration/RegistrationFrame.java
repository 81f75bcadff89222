package dimes.gui.registration;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Registration of the user's details.
 */
public class RegistrationFrame {

    /**
     * Reads a list file (for example the countries file): the text of each element under the
     * root, in file order.
     */
    public static Object[] getListFromXml(String file) throws DocumentException {
        Element root = new SAXReader().read(new File(file)).getRootElement();
        Vector list = new Vector();
        for (Iterator i = root.elementIterator(); i.hasNext();)
            list.add(((Element) i.next()).getTextTrim());
        return list.toArray();
    }
}
