/*
 * Writes result records, each expected to be an XML document, to the rotating result file. It
 * parses each message, drops treeroute client results, and rotates to a new file before a write
 * that would exceed the byte limit, announcing the rotation to listeners. It then passes the
 * record to the inherited publish.
 */
package dimes.util.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.LogRecord;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A RotatingAnnouncingFileHandler, that dumps the agent's results
 * to a dedicated 'result' file, but skips
 * treeroute client results.
 */
public class ResultsFileHandler extends RotatingAnnouncingFileHandler {

	/**
	 * Constructor
	 * @param aDir
	 * @param aSuffix
	 * @throws IOException
	 * @throws SecurityException
	 */
	public ResultsFileHandler(String aDir, String aSuffix) throws IOException,
		SecurityException {
		super(aDir, aSuffix);
	}//ResultsFileHandler

	public synchronized void publish(LogRecord log) {
		if (!isLoggable(log)) return;
		String  msg = log.getMessage();
		Document logDoc = null;
		try {
			// A message that isn't well-formed XML is printed and dropped, so it is never written.
			logDoc = DocumentHelper.parseText(msg);
		}
		catch (DocumentException ex) {
			System.out.println("error parsing "+msg);
			ex.printStackTrace();
			return;
		}
		Element logRoot = logDoc.getRootElement();
		String command = logRoot.elementTextTrim("CommandType");
		System.out.println("Command type : "+command);
		// The string literal is compared against the text, so a missing CommandType or Role
		// element just fails the match.
		if ("TREEROUTE".equalsIgnoreCase(command) ) {
			String role = logRoot.elementTextTrim("Role");
			if ("CLIENT".equalsIgnoreCase(role)) {
				System.out.println("Not logging Treeroute Client results into file : Logged in server");
				return;
			}
		}
		// Size is measured on the formatted bytes; for example, a file 10 bytes under the limit
		// plus a 20-byte record triggers rotation first.
		int logLength = getFormatter().format(log).getBytes().length;
		if ((currFile.length() + logLength) > byteLimit) {
            try {
            	rotate();
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        super.publish(log);		
	}//publish
}//ResultsFileHandler
