package dimes;

import static org.junit.jupiter.api.Assertions.*;

import dimes.gui.UserScriptsPanel;
import dimes.scheduler.Scheduler;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UserScriptsPanelTest {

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
		for (int i = 0; i < 600 && !panel.getMessageArea().getText().contains("finished"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
		}
		String messages = panel.getMessageArea().getText();
		assertTrue(messages.contains("Opening resources...\n"), messages);
		assertTrue(messages.contains("finished"), messages);
		assertEquals(1, AgentTest.results().size());
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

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
