package dimes.util.logging;

import java.util.logging.Handler;
import java.util.logging.XMLFormatter;

/**
 * An XML formatter that wraps the log records
 * in a plain <log> head and tail.
 */
public class MyXMLFormatter extends XMLFormatter {
	
	/*
	 * (non-Javadoc)
	 * @see java.util.logging.XMLFormatter#getTail(java.util.logging.Handler)
	 */
	public String getTail(Handler h) {
		// Replaces the default tail with the closing tag that matches the bare head below.
		return "</log>\n";		
	}
	/*
	 * (non-Javadoc)
	 * @see java.util.logging.XMLFormatter#getHead(java.util.logging.Handler)
	 */
	public String getHead(Handler h) {
		// The default head carries an XML declaration and DOCTYPE. This emits only the root tag.
		return "<log>\n";		
	}

}
