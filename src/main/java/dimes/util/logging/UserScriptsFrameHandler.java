package dimes.util.logging;

import dimes.gui.UserScriptsPanel;

/**
 * Handler dispatching the user scripts log messages to the message area
 * of the user scripts panel.
 */
public class UserScriptsFrameHandler extends DisplayUpdateHandler {

	/**
	 * @param panel the panel whose message area shows the messages
	 */
	public UserScriptsFrameHandler(UserScriptsPanel panel) {
		super(panel.getMessageArea());
	}
}//UserScriptsFrameHandler
