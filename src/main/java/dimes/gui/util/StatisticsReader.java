package dimes.gui.util;

import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the user's statistics from the measurement server (property
 * init.urls.measurementServer, path /statistics): the user and group names, the
 * total rows and the per-agent total and weekly rows. A row is a Vector of
 * description, measurements, AS nodes and AS edges.
 */
public class StatisticsReader {

	private static final int TIMEOUT_MSEC = 10000;

	private final URL url;
	private Document reply;
	private String userName = "";
	private String groupName = "";
	private Vector total = new Vector();
	private Vector agentTotal = new Vector();
	private Vector agentWeekly = new Vector();

	private StatisticsReader(URL url) {
		this.url = url;
	}

	/**
	 * @return a reader of this user's statistics, or null when the server cannot be reached
	 */
	public static StatisticsReader getInstance() {
		try {
			String query = "/statistics?user=" + URLEncoder.encode(PropertiesBean.getProperty("userName"), "UTF-8")
				+ "&agent=" + URLEncoder.encode(PropertiesBean.getProperty("agentName"), "UTF-8");
			StatisticsReader reader = new StatisticsReader(new URL(PropertiesBean.getProperty("init.urls.measurementServer") + query));
			reader.read();
			return reader;
		} catch (Exception e) {
			Loggers.getLogger(StatisticsReader.class).warning("Can not reach the statistics server: " + e);
			return null;
		}
	}//getInstance

	private void read() throws Exception {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MSEC);
		connection.setReadTimeout(TIMEOUT_MSEC);
		InputStream in = connection.getInputStream();
		try {
			reply = new SAXReader().read(in);
		} finally {
			in.close();
		}
	}//read

	/**
	 * Reads the statistics again.
	 * @return null when they were read, else the reason they were not
	 */
	public String updateStatistics() {
		try {
			read();
		} catch (IOException e) {
			return "Can not get connection to Statistics Server: " + e.getMessage();
		} catch (Exception e) {
			return "The statistics server's answer could not be read: " + e.getMessage();
		}
		Element root = reply.getRootElement();
		if (root.getName().equals("error"))
			return root.getTextTrim();
		userName = root.attributeValue("user", "");
		groupName = root.attributeValue("group", "");
		total = rows(root, "total");
		agentTotal = rows(root, "agent");
		agentWeekly = rows(root, "weekly");
		return null;
	}//updateStatistics

	private static Vector rows(Element root, String name) {
		Vector rows = new Vector();
		for (Iterator it = root.elementIterator(name); it.hasNext();) {
			Element row = (Element) it.next();
			Vector cells = new Vector();
			cells.add(row.attributeValue("name"));
			cells.add(Integer.valueOf(row.attributeValue("measurements")));
			cells.add(Integer.valueOf(row.attributeValue("asNodes")));
			cells.add(Integer.valueOf(row.attributeValue("asEdges")));
			rows.add(cells);
		}
		return rows;
	}//rows

	public Vector getTotal() {
		return total;
	}

	public Vector getVectorAgentTotal() {
		return agentTotal;
	}

	public Vector getVectorAgentWeekly() {
		return agentWeekly;
	}

	public String getUserName() {
		return userName;
	}

	public String getGroupName() {
		return groupName;
	}
}//StatisticsReader
