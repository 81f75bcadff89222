package dimes.util.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A formatter that simply returns the message of a log record.
 * Used in the dumping of the result writer xml file.
 *
 */
public class NakedFormatter extends Formatter {
	/**
	 * Empty implementation - simply returns the log message.
	 * @see java.util.logging.Formatter#format(LogRecord)
	 */
	public String format(LogRecord record) {
		// The message is written verbatim. No newline is added and no parameters are substituted.
		return record.getMessage();
	}
	
	public String getHead(Handler h) {
		// Head and tail wrap every record in one Results root element.
		return "<Results>\n";
	}
	
	public String getTail(Handler h) {
		return "</Results>\n";
	}
}
