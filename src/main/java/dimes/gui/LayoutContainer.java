package dimes.gui;

import dimes.util.logging.Loggers;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import org.dom4j.Element;

/**
 * Container for lost xy layouts.
 * 
 * This class serves two operations:
 *    1) store lost layouts in data diles.
 *    2) provide uniform access to layouts.
 */
class LayoutContainer {
    // fields
    public String name;
    public byte[] config;
    
    private Logger logger; 
    
    // XML tags
    public static final String LAYOUT_TAG = "layout";
    public static final String NAME_TAG = "name";
    public static final String LENGTH_TAG = "length";
    

    // constructor
    public LayoutContainer(String layoutName, byte[] layoutConfig) {
        name = layoutName;
        config = layoutConfig;
        logger = Loggers.getLogger(this.getClass());
    }
    
    /**
     * Used only by readLayout, which fills name and config through read().
     */
    private LayoutContainer() {
        this.logger = Loggers.getLogger(this.getClass());
    }
    
    
    // static functions for creating an object
    public static LayoutContainer readLayout(Element layoutElem, FileInputStream stream) {
        LayoutContainer layout = new LayoutContainer();
        try {
            if (!layout.read(layoutElem, stream)) {
                return null;
            }
        } catch (IOException e) {
            Loggers.getLogger(LayoutContainer.class).warning(e.toString());
            return null;
        }
        return layout;
    }
    
    
    /**
     * reads layout meta data from the element, and binary data from the provided stream.
     * should be invoked only once, before using members of the object.
     */
    private boolean read(Element layoutMetaElem, FileInputStream binStream) throws IOException {
        boolean success = true;
        
        name = layoutMetaElem.elementText(NAME_TAG).trim();
        
        int length = Integer.parseInt(layoutMetaElem.elementText(LENGTH_TAG).trim());
        config = new byte[length];
        // A single read call: any count other than length, including -1 at end of stream, makes
        // read() report failure.
        int byteNum = binStream.read(config);
        if (byteNum != config.length) {
            success = false;
            logger.warning("size mismatch between layout data legth (" + length + ") and " +
                           "number of bytes read (" + byteNum + ").");
        }
        
        return success;
    }
    
    
    /** write meta data to a stream */
    public void writeMetaData(PrintWriter writer) {
        logger.finest("writing layout: " + name + ", with " + config.length + " bytes.");
        
        writer.println("<" + LAYOUT_TAG + ">");
            writer.println("<" + NAME_TAG + ">");
                // The name sits on its own line after a tab; read() trims it, so leading or
                // trailing whitespace in a name does not survive a round trip.
                writer.println("\t" + name);
            writer.println("</" + NAME_TAG + ">");
            
            writer.println("<" + LENGTH_TAG + ">");
                writer.println("\t" + config.length);
            writer.println("</" + LENGTH_TAG + ">");
        writer.println("</" + LAYOUT_TAG + ">");
    }
    
    /** write the binary data of the layout to a stream */
    public boolean writeBinData(FileOutputStream stream) {
        boolean success = true;
        
        try {
            stream.write(config);
        } catch (IOException e) {
            logger.warning(e.toString());
            success = false;
        }
        
        return success;
    }
}
