package dimes.gui.util;

import dimes.gui.AgentFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Small helpers shared by the agent's windows.
 */
public class GuiUtils {

	/**
	 * Places the window in the middle of the screen.
	 * @param window the window to move
	 */
	public static void centerFrame(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}//centerFrame

	/**
	 * @return the agent's main window, or null before it was made
	 */
	public static Frame getMainFrame() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof AgentFrame)
				return frames[i];
		return null;
	}//getMainFrame
}//GuiUtils
