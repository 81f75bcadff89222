package dimes.gui.util;

import dimes.util.DipslayServer;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A read-only text area that shows the messages published to it, one a line,
 * and keeps the last one in view.
 */
public class LogViewer extends JTextArea implements DipslayServer {

	public LogViewer() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	/**
	 * Appends the message on the event thread; a message without a line end gets one.
	 * @param message the text to show
	 */
	public void publish(String message) {
		final String line = (message == null ? "" : message) + (message != null && message.endsWith("\n") ? "" : "\n");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				append(line);
				setCaretPosition(getDocument().getLength());
			}
		});
	}//publish
}//LogViewer
