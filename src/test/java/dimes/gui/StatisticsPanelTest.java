/*
 * Builds StatisticsPanel against the local measurement server. One test plants a user record in
 * that server's static users map and checks the three tables built from it. The other test points
 * the server URL at a dead port and expects a single error label instead of the tables. Both
 * change state shared across the JVM, and the URL is put back afterwards.
 */
package dimes.gui;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.util.properties.PropertiesBean;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class StatisticsPanelTest {

	@Test
	@SuppressWarnings("unchecked")
	void showsTheServersRowsSortedByNumber() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		// The server's users map is static and keyed by user name. The record added for "guest"
		// names the group, the agents and one comma-separated total for each agent.
		Field users = Class.forName("stubs.MeasurementServerStandIn").getDeclaredField("users");
		users.setAccessible(true);
		Map<String, String> record = new HashMap<>(Map.of("group", "lab", "agents", "agent1,agent2",
				"total:agent1", "9,1,1", "total:agent2", "10,2,2"));
		((Map<String, Map<String, String>>) users.get(null)).put("guest", record);

		StatisticsPanel panel = new StatisticsPanel();
		panel.init();
		List<JTable> tables = tables(panel, new ArrayList<>());
		assertEquals(3, tables.size());
		// The tables are sorted by their first column name in descending order, so the indices
		// below do not depend on layout order.
		tables.sort((a, b) -> b.getColumnName(0).compareTo(a.getColumnName(0)));
		JTable totals = tables.get(0), agents = tables.get(1);
		assertEquals("Total of guest", totals.getValueAt(0, 0));
		// 19 is 9 + 10, the first numbers of the agent1 and agent2 totals.
		assertEquals(19, totals.getValueAt(0, 1));
		assertEquals("Total of group lab", totals.getValueAt(2, 0));
		// The first toggle sorts column 1 ascending and puts agent1 first; the second toggle
		// reverses the order and puts agent2 first.
		agents.getRowSorter().toggleSortOrder(1);
		assertEquals("agent1", agents.getValueAt(0, 0));
		agents.getRowSorter().toggleSortOrder(1);
		assertEquals("agent2", agents.getValueAt(0, 0));
	}

	@Test
	void showsTheErrorLabelWhenTheServerIsDown() throws Exception {
		TestProperties.init();
		String url = PropertiesBean.getProperty("init.urls.measurementServer");
		// A local port that the test expects nothing to answer on, so init gets no connection.
		PropertiesBean.setProperty("init.urls.measurementServer", "http://localhost:9");
		try {
			StatisticsPanel panel = new StatisticsPanel();
			panel.init();
			assertEquals(1, panel.getComponentCount());
			assertTrue(((JLabel) panel.getComponent(0)).getText().contains("Can not get connection to Statistics Server"));
		} finally {
			PropertiesBean.setProperty("init.urls.measurementServer", url);
		}
	}

	/**
	 * Collects every JTable depth first. It does not search inside a JTable it has already found.
	 */
	private static List<JTable> tables(Container container, List<JTable> found) {
		for (Component child : container.getComponents()) {
			if (child instanceof JTable) found.add((JTable) child);
			else if (child instanceof Container) tables((Container) child, found);
		}
		return found;
	}
}
