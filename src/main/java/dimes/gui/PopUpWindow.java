/*
 * Shows a component in a centered frame for a given number of seconds, then hides and disposes it.
 * The calling thread sleeps through the wait, and the frame stays disabled and ignores its close
 * button meanwhile.
 */
package dimes.gui;

import dimes.gui.util.GuiUtils;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class PopUpWindow extends JFrame {
	
	public void showMessage(Component component, int seconds) {
		this.setEnabled(false);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		this.getContentPane().add(component);
		// The frame takes the component's current size, so the component must be sized first; main
		// sets 200 by 150 before the call.
		this.setSize(component.getWidth(),component.getHeight());
		GuiUtils.centerFrame(this);
		this.setVisible(true);
		this.toFront();
		try {
			// An interrupt ends the wait early and goes straight to hiding and disposing.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {}
		this.setVisible(false);
		this.dispose();
	}
	
	public static void main(String[] args) {
		PopUpWindow pop = new PopUpWindow();
		JTextPane text = new JTextPane();
		text.setContentType("text/html");
		text.setText("<html><body><p><center>Hello world!</center></body></html>");
		text.setSize(200, 150);
		pop.showMessage(text, 3);
	}
}
