/*
 * Checks that the property panes report a change only when a field differs from its stored value.
 * It also checks that getChangedProperties fills UpdateDetailsStatus only with the changed fields,
 * and that edits saved through PropertiesBean stick. Each pane is built with create and then init.
 * Fields are picked by type and position, so reordering a pane's components changes what each
 * index means. Tests that change the shared properties, or switch PropertiesBean to another file,
 * restore it in finally.
 */
package dimes.gui.properties;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import dimes.TestProperties;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.properties.PropertiesBean;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PanesChangesTest {

	@BeforeAll
	static void display() {
		// the tray's menu item needs the display, where there is one
		if (System.getenv("DISPLAY") != null) System.setProperty("java.awt.headless", "false");
	}

	/** The components of a type under the container, in layout order. */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
		// Preorder walk: a matching container is added and then searched as well, so nested
		// matches follow it in the list.
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(find((Container) c, type));
		}
		return found;
	}

	@Test
	void generalAndGroupsPanesReportOnlyWhatDiffers() throws Exception {
		TestProperties.init();
		GeneralPane general = new GeneralPane();
		general.create();
		general.init();
		GroupsPane groups = new GroupsPane();
		groups.create();
		groups.init();
		UpdateDetailsStatus details = new UpdateDetailsStatus();
		// Panes that were just initialized show nothing changed, and getChangedProperties returns
		// false.
		assertFalse(general.propertiesChanged() || general.getChangedProperties(details));
		assertFalse(groups.propertiesChanged() || groups.getChangedProperties(details));

		// The second text field holds the agent name, and its surrounding spaces are trimmed. User
		// and group names stay null because they were not changed.
		find(general, JTextField.class).get(1).setText(" agent2 ");
		assertTrue(general.propertiesChanged());
		assertTrue(general.getChangedProperties(details));
		assertEquals("agent2", details.agentName);
		assertNull(details.userName);
		assertNull(details.groupName);
		// A name that is only spaces counts as empty and fails the validity check.
		find(general, JTextField.class).get(1).setText(" ");
		assertEquals("Agent name is required.", general.checkFieldValidity());

		JComboBox groupField = find(groups, JComboBox.class).get(0);
		// The second radio button selects joining, which the groupAction "join" below confirms.
		find(groups, JRadioButton.class).get(1).setSelected(true);
		groupField.setSelectedItem("alpha");
		assertTrue(groups.propertiesChanged());
		assertTrue(groups.getChangedProperties(details));
		assertEquals("join", details.groupAction);
		assertEquals("alpha", details.groupName);
		// A group name of only spaces turns the change into a delete.
		groupField.setSelectedItem("  ");
		assertTrue(groups.getChangedProperties(details));
		assertEquals("delete", details.groupAction);
	}

	@Test
	void panesWorkWithoutTheCountryFileOrAStoredSkin() throws Exception {
		File stored = TestProperties.init();
		File partial = new File(TestProperties.dir, "partial.xml");
		// The copy drops the skinName element and points countryFile at a missing file.
		// PropertiesBean is then loaded from that copy, and the finally block loads the full file
		// again for later tests.
		Files.writeString(partial.toPath(), Files.readString(stored.toPath())
			.replaceAll("<skinName>[^<]*</skinName>", "").replaceAll("<countryFile>[^<]*<", "<countryFile>missing.xml<"));
		PropertiesBean.init(partial.getPath());
		try {
			GeneralPane general = new GeneralPane();
			general.create();
			general.init();
			UpdateDetailsStatus details = new UpdateDetailsStatus();
			assertFalse(general.propertiesChanged() || general.getChangedProperties(details));
			// With no country list to read, the pane reports no country.
			assertNull(details.country);

			SettingsPane settings = new SettingsPane(null);
			settings.create(null, null);
			settings.init();
			assertFalse(settings.propertiesChanged());
			// Picking "Aqua" differs from the absent stored skin, so it counts as a change.
			find(settings, JComboBox.class).get(0).setSelectedItem("Aqua");
			assertTrue(settings.propertiesChanged());
		} finally {
			PropertiesBean.init(stored.getPath());
		}
	}

	/** Runs with a display only (.ci/run gives it one through Xvfb). */
	@Test
	void aTrayToggleReachesTheSettingsPane() throws Exception {
		// Without a display the test is skipped rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null);
		TestProperties.init();
		CheckboxMenuItem splashItem = new CheckboxMenuItem("splash", true);
		splashItem.setActionCommand("showSplash");
		SettingsPane settings = new SettingsPane(null);
		settings.create(null, splashItem);
		settings.init();
		// what a click on the menu item does
		splashItem.setState(false);
		// Dispatching the event runs the item's listeners, among them whichever the settings pane
		// added in create.
		splashItem.dispatchEvent(new ItemEvent(splashItem, ItemEvent.ITEM_STATE_CHANGED, "splash", ItemEvent.DESELECTED));
		try {
			// The toggle writes showSplash at once, so the pane has no pending change left to
			// apply.
			assertEquals("false", PropertiesBean.getProperty("init.policies.gui.showSplash"));
			assertFalse(settings.propertiesChanged());
		} finally {
			// showSplash is set back to true because the properties are shared with later tests.
			PropertiesBean.setProperty("init.policies.gui.showSplash", "true");
		}
	}

	@Test
	void networkPaneSavesOnlyChangedSliders() throws Exception {
		TestProperties.init();
		NetworkPane network = new NetworkPane(null);
		network.create();
		List<JSlider> sliders = find(network, JSlider.class);
		// Setting both sliders to 10 reports no change, so 10 matches the values the pane counts
		// as unchanged.
		sliders.get(0).setValue(10);
		sliders.get(1).setValue(10);
		assertFalse(network.propertiesChanged());

		sliders.get(1).setValue(25);
		assertTrue(network.propertiesChanged());
		Vector succMsgs = new Vector(), failMsgs = new Vector();
		// Only the slider that changed is saved: one success message, for the auto get info time.
		// After apply, 25 is the pane's new stored value, so no change is reported any more.
		network.apply(succMsgs, failMsgs);
		assertEquals("25", PropertiesBean.getProperty("init.policies.gui.autoGetInfoMinutes"));
		assertEquals(1, succMsgs.size());
		assertTrue(((String) succMsgs.get(0)).contains("Time Between Auto Get Info (min)"));
		assertEquals(25, network.getInfoUpdateSliderValue());
		assertFalse(network.propertiesChanged());
	}
}
