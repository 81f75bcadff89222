/*
 * Drives the whole PropertiesFrame on a display against local servers. Joining a group the server
 * doesn't know must be refused, leave the group property empty and keep the frame open. After that
 * the password is created, a wrong current password is rejected, and the password is changed. Each
 * server exchange shows in an UpdateMonitorDialog owned by the frame. update() clicks a button on
 * the event thread, waits up to 10 seconds for the monitor's OK to become enabled, reads its text
 * area and dismisses it.
 */
package dimes.gui.properties;

import static dimes.gui.properties.PanesChangesTest.find;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dimes.Agent;
import dimes.TestProperties;
import dimes.gui.AgentFrame;
import dimes.gui.registration.UpdateMonitorDialog;
import dimes.gui.util.PasswordDialog;
import dimes.scheduler.Scheduler;
import dimes.util.properties.PropertiesBean;

import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import stubs.StandInServer;

/** Runs with a display only (.ci/run gives it one through Xvfb). */
class PropertiesFrameTest {

	/**
	 * Set on the event thread inside the test, then read from the test thread after invokeAndWait
	 * returns.
	 */
	private PropertiesFrame frame;

	/**
	 * Returns the first window of the type among those the frame owns, or null.
	 */
	private <T extends Window> T owned(Class<T> type) {
		for (Window w : frame.getOwnedWindows())
			if (type.isInstance(w)) return type.cast(w);
		return null;
	}

	/**
	 * Returns the first JButton in preorder whose text matches exactly, or null.
	 */
	private static JButton button(Container container, String text) {
		for (JButton b : find(container, JButton.class))
			if (text.equals(b.getText())) return b;
		return null;
	}

	/** Clicks the button, waits for the update to end and returns what the monitor shows. */
	private String update(AbstractButton button) throws Exception {
		// An enabled OK button on the monitor is taken as the end of the update. The text is read
		// before OK is clicked, because the click dismisses the monitor.
		SwingUtilities.invokeAndWait(button::doClick);
		JButton ok = button(owned(UpdateMonitorDialog.class), "OK");
		for (int i = 0; i < 100 && !ok.isEnabled(); i++) Thread.sleep(100);
		String shown = find(owned(UpdateMonitorDialog.class), JTextArea.class).get(0).getText();
		SwingUtilities.invokeAndWait(ok::doClick);
		return shown;
	}

	private String changePassword(String current, String wanted) throws Exception {
		// Field 0 gets the current password, and fields 1 and 2 both get the wanted one.
		List<JPasswordField> fields = find(owned(PasswordDialog.class), JPasswordField.class);
		fields.get(0).setText(current);
		fields.get(1).setText(wanted);
		fields.get(2).setText(wanted);
		return update(button(owned(PasswordDialog.class), "OK"));
	}

	@Test
	void refusedJoinKeepsTheFrameOpenAndAPasswordIsCreatedThenChanged() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null);
		// Set here because this class has no @BeforeAll to do it, and only when a display exists.
		System.setProperty("java.awt.headless", "false");
		TestProperties.init();
		StandInServer.startAll();
		// The frame is built and shown on the event thread, and invokeAndWait returns only after
		// that, so the frame field is set before the lookups below.
		SwingUtilities.invokeAndWait(() -> {
			frame = new PropertiesFrame(new AgentFrame(new Agent(new Scheduler())), null);
			frame.setVisible(true);
		});
		GroupsPane groups = find(frame, GroupsPane.class).get(0);
		find(groups, JRadioButton.class).get(1).setSelected(true);
		find(groups, JComboBox.class).get(0).setSelectedItem("nobodys");
		JButton passwordButton = button(frame, "Create Password");
		String shown = update(button(frame, "OK"));
		assertTrue(shown.contains("There is no such group"), shown);
		// A refused join leaves the group property as an empty string.
		assertEquals("", PropertiesBean.getProperty("group"));
		assertTrue(frame.isVisible());

		assertEquals("Create Password", passwordButton.getText());
		// With an empty current password the first change creates the password. The button then
		// switches to "Change Password" and state.hasPswd becomes "true".
		assertTrue(changePassword("", "one").contains("\"Password\" was set"));
		assertEquals("Change Password", passwordButton.getText());
		assertEquals("true", PropertiesBean.getProperty("state.hasPswd"));
		// A wrong current password is rejected, after which "one" changes the password to "two".
		assertTrue(changePassword("wrong", "two").contains("current password is wrong"));
		assertTrue(changePassword("one", "two").contains("\"Password\" was set"));
		assertEquals("Change Password", passwordButton.getText());
	}
}
