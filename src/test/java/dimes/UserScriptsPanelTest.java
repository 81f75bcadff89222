/*
 * Drives UserScriptsPanel as a user would, but without clicks. Private fields are set and read
 * through reflection, and buttons and text fields are found by walking the component tree. The
 * message area is polled for "finished" or for a prompt. One test runs a one-line command file
 * through the GO! button. The other opens the crawl dialog, enters an https URL and checks that
 * the panel keeps it unchanged.
 */
package dimes;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dimes.gui.UserScriptsPanel;
import dimes.scheduler.Scheduler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserScriptsPanelTest {

	/**
	 * java.awt.headless is read when AWT starts, so it is set here, before the tests build any
	 * component.
	 */
	@BeforeAll
	static void display() {
		// the crawl's dialog needs the display, where there is one
		if (System.getenv("DISPLAY") != null) System.setProperty("java.awt.headless", "false");
	}

	@Test
	void goRunsTheLoadedFileIntoTheMessageArea() throws Exception {
		TestProperties.init();
		File commands = new File(TestProperties.dir, "go.txt");
		Files.writeString(commands.toPath(), "ping 127.0.0.1\n");
		UserScriptsPanel panel = new UserScriptsPanel(new Agent(new Scheduler()));
		panel.jbInit();
		// what choosing the file in Load File's dialog does
		set(panel, "actionType", 1);
		set(panel, "resourceName", commands.getPath());
		panel.showGoPanel(false, "File to Open :go.txt...");
		button(panel, "GO!").doClick();
		// Polls for up to 60 seconds (600 × 100 ms). The empty invokeAndWait lets the event thread
		// run the message-area updates queued so far before the text is read again.
		for (int i = 0; i < 600 && !panel.getMessageArea().getText().contains("finished"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
		}
		String messages = panel.getMessageArea().getText();
		assertTrue(messages.contains("Opening resources...\n"), messages);
		assertTrue(messages.contains("finished"), messages);
		// The single ping line gives exactly one result, and results() also empties the directory
		// for later tests.
		assertEquals(1, AgentTest.results().size());
	}

	/** Runs with a display only (.ci/run gives it one through Xvfb). */
	@Test
	void crawlKeepsASecureUrl() throws Exception {
		// Without a display the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null);
		TestProperties.init();
		UserScriptsPanel panel = new UserScriptsPanel(new Agent(new Scheduler()));
		panel.jbInit();
		Method crawl = UserScriptsPanel.class.getDeclaredMethod("crawlURLButton_actionPerformed", ActionEvent.class);
		crawl.setAccessible(true);
		// invokeLater leaves this thread free to go looking for the dialog that the crawl action
		// shows.
		SwingUtilities.invokeLater(() -> {
			try { crawl.invoke(panel, (Object) null); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
		});
		JDialog dialog = null;
		// Waits up to 10 seconds for any showing JDialog. If none appears, dialog stays null and
		// the search on the next line fails with a NullPointerException.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
		}
		JTextField field = find(dialog, JTextField.class);
		AbstractButton ok = button(dialog, "OK");
		// The URL is typed and OK is clicked in one task on the event thread, so no other UI event
		// runs between the two steps.
		SwingUtilities.invokeAndWait(() -> { field.setText("https://localhost/links"); ok.doClick(); });
		// The prompt to press Go marks the end of the crawl step. Only after it appears is the
		// private resourceName field compared with the URL that was entered.
		for (int i = 0; i < 100 && !panel.getMessageArea().getText().contains("press the 'Go' button"); i++) Thread.sleep(100);
		assertEquals("https://localhost/links", get(panel, "resourceName"));
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so the field has to be declared in
	 * UserScriptsPanel and not in a superclass.
	 */
	private static Object get(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Depth-first search in component order. It returns the first component of the type, or null
	 * when there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Same depth-first walk, matching a button whose text equals the given text exactly; null when
	 * there is none.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
