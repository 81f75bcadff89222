package dimes.gui.properties;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.properties.PropertiesBean;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class PanesChangesTest {

	/** The components of a type under the container, in layout order. */
	static <T extends Component> List<T> find(Container container, Class<T> type) {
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
		assertFalse(general.propertiesChanged() || general.getChangedProperties(details));
		assertFalse(groups.propertiesChanged() || groups.getChangedProperties(details));

		find(general, JTextField.class).get(1).setText(" agent2 ");
		assertTrue(general.propertiesChanged());
		assertTrue(general.getChangedProperties(details));
		assertEquals("agent2", details.agentName);
		assertNull(details.userName);
		assertNull(details.groupName);

		JComboBox groupField = find(groups, JComboBox.class).get(0);
		find(groups, JRadioButton.class).get(1).setSelected(true);
		groupField.setSelectedItem("alpha");
		assertTrue(groups.propertiesChanged());
		assertTrue(groups.getChangedProperties(details));
		assertEquals("join", details.groupAction);
		assertEquals("alpha", details.groupName);
		groupField.setSelectedItem("  ");
		assertTrue(groups.getChangedProperties(details));
		assertEquals("delete", details.groupAction);
	}

	@Test
	void networkPaneSavesOnlyChangedSliders() throws Exception {
		TestProperties.init();
		NetworkPane network = new NetworkPane(null);
		network.create();
		List<JSlider> sliders = find(network, JSlider.class);
		sliders.get(0).setValue(10);
		sliders.get(1).setValue(10);
		assertFalse(network.propertiesChanged());

		sliders.get(1).setValue(25);
		assertTrue(network.propertiesChanged());
		Vector succMsgs = new Vector(), failMsgs = new Vector();
		network.apply(succMsgs, failMsgs);
		assertEquals("25", PropertiesBean.getProperty("init.policies.gui.autoGetInfoMinutes"));
		assertEquals(1, succMsgs.size());
		assertTrue(((String) succMsgs.get(0)).contains("Time Between Auto Get Info (min)"));
		assertEquals(25, network.getInfoUpdateSliderValue());
		assertFalse(network.propertiesChanged());
	}
}
