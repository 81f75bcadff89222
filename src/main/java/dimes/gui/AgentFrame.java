package dimes.gui;

import BelneRel.GraphPanel;
import dimes.Agent;
import dimes.comm2server.StandardCommunicator;
import dimes.gui.properties.Messages;
import dimes.gui.properties.PropertiesFrame;
import dimes.gui.registration.UpdateMonitorDialog;
import dimes.gui.util.GuiUtils;
import dimes.gui.util.LogViewer;
import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.measurements.results.PingTracerouteResults;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.DisplayUpdateHandler;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.dom4j.Element;

/**
 * The agent's main window: tabs for the user scripts, the user's statistics, the
 * agent's log messages and the graph, and a button that opens the properties.
 * It also carries out the tray menu commands: exit, open, about and change (the
 * change log). Closing the window hides it to the tray when there is one, and
 * exits otherwise.
 */
public class AgentFrame extends JFrame implements ActionListener {

	public static final String VERSION_STR = "1.0";

	/** minutes between calls to the statistics panel's update */
	private static final int STATISTICS_CHECK_MINUTES = 10;

	public GraphPanel graph = new GraphPanel();

	private final Logger logger = Loggers.getLogger(AgentFrame.class);
	private final StatisticsPanel statisticsPanel = new StatisticsPanel();
	private SystemTray tray = null;
	private TrayIcon trayIcon = null;
	private final Agent agent;
	private final Timer statisticsTimer;
	private PropertiesFrame propertiesFrame = null;

	/**
	 * @param agent the agent the user scripts are run by
	 */
	public AgentFrame(Agent agent) {
		super("Agent " + VERSION_STR);
		this.agent = agent;
		try {
			setIconImage(new ImageIcon(PropertiesBean.getProperty("resources") + File.separator + "DIMESIcon.gif").getImage());
		} catch (PropertiesBean.NoSuchPropertyException e) {
			logger.warning(e.toString());
		}

		UserScriptsPanel userScriptsPanel = new UserScriptsPanel(agent);
		userScriptsPanel.jbInit();

		statisticsPanel.init();
		statisticsTimer = new Timer(STATISTICS_CHECK_MINUTES * 60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				statisticsPanel.updateStatistics();
			}
		});
		statisticsTimer.start();
		try {
			setColoringTime(Integer.parseInt(PropertiesBean.getProperty("init.policies.gui.autoGetInfoMinutes")));
		} catch (Exception e) {
			logger.fine(e.toString());
		}

		LogViewer messages = new LogViewer();
		Loggers.getLogger().addHandler(new DisplayUpdateHandler(messages));

		graph.jbInit();

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("User Scripts", userScriptsPanel);
		tabs.addTab("Statistics", statisticsPanel);
		tabs.addTab("Messages", new JScrollPane(messages));
		tabs.addTab("Graph", graph);

		JButton propertiesButton = new JButton("Properties");
		propertiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openProperties();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(propertiesButton);

		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(new Dimension(800, 700));

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (tray == null) {
					exit();
				} else {
					setVisible(false);
					graph.setHidden(true);
				}
			}
		});
	}

	/**
	 * Opens the properties window.
	 */
	private void openProperties() {
		if (propertiesFrame == null) {
			propertiesFrame = new PropertiesFrame(this, getIconImage());
			propertiesFrame.pack();
		}
		GuiUtils.centerFrame(propertiesFrame);
		propertiesFrame.setVisible(true);
	}

	/**
	 * Receives the tray and the agent's icon in it once the icon was added.
	 */
	public void setTray(SystemTray aTray, TrayIcon aTrayIcon) {
		tray = aTray;
		trayIcon = aTrayIcon;
	}

	/**
	 * Carries out the tray menu commands.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("exit".equals(command)) {
			exit();
		} else if ("open".equals(command)) {
			setVisible(true);
			graph.setHidden(false);
			setState(NORMAL);
		} else if ("about".equals(command)) {
			JOptionPane.showMessageDialog(this, "Agent version " + VERSION_STR, "About Agent", JOptionPane.INFORMATION_MESSAGE);
		} else if ("change".equals(command)) {
			showChangeLog();
		}
	}

	private void showChangeLog() {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(PropertiesBean.getProperty("resources"), "ChangeLog.txt").toPath()));
		} catch (Exception ex) {
			text = "The change log could not be read: " + ex;
		}
		JOptionPane.showMessageDialog(this, new InfoDisplayPanel(text, 60, 20), "Agent ChangeLog", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Takes the icon off the tray and ends the program.
	 */
	private void exit() {
		if (tray != null)
			tray.remove(trayIcon);
		dispose();
		System.exit(0);
	}

	// Properties dialog ---------------------------------------------------------------------

	/** Labels of the details the measurement server keeps, by the field names it is sent. */
	private static final String[][] DETAIL_LABELS = { {"userName", "User Name"}, {"agentName", "Agent Name"},
			{"country", "Country"}, {"email", "Email"}, {"group", "Group"}, {"automaticUpdate", "Automatic update"},
			{"password", "Password"} };

	/**
	 * Sends the changed user details (when given) to the measurement server in the background and
	 * hands the outcome, with the messages of the local changes, back to the properties frame.
	 * Details the server refuses are dropped, so only accepted ones are written to the properties.
	 */
	public void applyDetails(final PropertiesFrame frame, UpdateMonitorDialog dialog, final UpdateDetailsStatus details,
							 final Vector succMsgs, final Vector failMsgs) {
		new Thread(new Runnable() {
			public void run() {
				UpdateDetailsStatus status = details == null ? new UpdateDetailsStatus() : details;
				status.hasPassword = storedHasPassword();
				if (details != null) {
					String form = formField("userName", status.userName) + formField("agentName", status.agentName)
							+ formField("country", status.country) + formField("email", status.email)
							+ formField("groupAction", status.groupAction)
							+ formField("groupName", status.groupName) + formField("automaticUpdate", status.autoUpdate);
					Element reply = askMeasurementServer("/details", form, status);
					if (reply == null)
						status.userName = status.agentName = status.country = status.email = status.groupName = status.autoUpdate = null;
					else for (Iterator i = reply.elementIterator("error"); i.hasNext();) {
						String field = ((Element) i.next()).attributeValue("name");
						if (field.equals("userName")) status.userName = null;
						if (field.equals("group")) status.groupName = null;
					}
				}
				status.successMessages.addAll(succMsgs);
				status.errorMessages.addAll(failMsgs);
				handBack(frame, status);
			}
		}, "details update").start();
	}

	/**
	 * Sends a password change to the measurement server in the background and hands the outcome
	 * back to the properties frame.
	 */
	public void applyPasswordChange(final PropertiesFrame frame, UpdateMonitorDialog dialog,
									final String currentPassword, final String newPassword) {
		new Thread(new Runnable() {
			public void run() {
				UpdateDetailsStatus status = new UpdateDetailsStatus();
				status.hasPassword = storedHasPassword();
				Element reply = askMeasurementServer("/password", formField("current", currentPassword)
						+ formField("new", newPassword), status);
				if (reply != null && reply.element("ok") != null)
					status.hasPassword = "true";
				handBack(frame, status);
			}
		}, "password change").start();
	}

	/**
	 * Posts the form, with the stored user name as "user", to the measurement server. Each
	 * accepted or refused field of the reply becomes a message in status. Null, with an error
	 * message, when the server cannot be asked.
	 */
	private Element askMeasurementServer(String path, String form, UpdateDetailsStatus status) {
		try {
			Element reply = StandardCommunicator.exchangeWithMeasurementServer(path,
					formField("user", PropertiesBean.getProperty("userName")) + form);
			for (Iterator i = reply.elementIterator(); i.hasNext();) {
				Element answer = (Element) i.next();
				String label = answer.attributeValue("name");
				for (int l = 0; l < DETAIL_LABELS.length; l++)
					if (DETAIL_LABELS[l][0].equals(label))
						label = DETAIL_LABELS[l][1];
				String value = answer.attributeValue("value", "a new value");
				if (answer.getName().equals("ok"))
					status.successMessages.add(Messages.getChangeSuccessMsg(label, value));
				else
					status.errorMessages.add(Messages.getChangeFailureMsg(label, value, answer.getText()));
			}
			return reply;
		} catch (Exception e) {
			logger.warning(e.toString());
			status.errorMessages.add("Could not update the measurement server: " + e.getMessage());
			return null;
		}
	}

	/** "&name=value", url-encoded; "" for a null value. */
	private static String formField(String name, String value) {
		return value == null ? "" : "&" + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/** "true" when the properties say the user has a password, else null. */
	private static String storedHasPassword() {
		try {
			return Boolean.valueOf(PropertiesBean.getProperty("state.hasPswd")).booleanValue() ? "true" : null;
		} catch (PropertiesBean.NoSuchPropertyException e) {
			return null;
		}
	}

	/** Gives the outcome of an update to the properties frame on the event thread. */
	private static void handBack(final PropertiesFrame frame, final UpdateDetailsStatus status) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.returnUpdateState(status);
			}
		});
	}

	/**
	 * Writes the details the server accepted to the properties; false when that fails.
	 */
	public boolean writeUpdatedDetails(UpdateDetailsStatus updateStat) {
		try {
			if (updateStat.userName != null) PropertiesBean.setProperty("userName", updateStat.userName);
			if (updateStat.agentName != null) PropertiesBean.setProperty("agentName", updateStat.agentName);
			if (updateStat.country != null) PropertiesBean.setProperty("country", updateStat.country);
			if (updateStat.email != null) PropertiesBean.setProperty("email", updateStat.email);
			if (updateStat.groupName != null) {
				// Leaving a group ("delete") stores no group.
				PropertiesBean.setProperty("group", updateStat.groupAction.equals("delete") ? "" : updateStat.groupName.trim());
				PropertiesBean.setProperty("groupOwner", String.valueOf(updateStat.groupAction.equals("create")));
			}
			if (updateStat.autoUpdate != null) PropertiesBean.setProperty("init.policies.automaticUpdate", updateStat.autoUpdate);
			PropertiesBean.setProperty("state.hasPswd", String.valueOf(updateStat.hasPassword != null));
			return true;
		} catch (IOException e) {
			logger.warning(e.toString());
			return false;
		}
	}

	public void debugMode(boolean debug) {
		Loggers.debugMode(debug);
	}

	public boolean blockedProtocolsWereChecked() {
		try {
			// Empty until the first check stores what it found ("none" when nothing is blocked).
			return PropertiesBean.getProperty("state.blockedProtocols").length() > 0;
		} catch (PropertiesBean.NoSuchPropertyException e) {
			return false;
		}
	}

	/**
	 * Probes the measurement server's host with each measurement protocol and stores those that
	 * get no answer in state.blockedProtocols ("none" when every protocol gets through).
	 */
	public void checkBlockedProtocols() {
		try {
			URL server = new URL(PropertiesBean.getProperty("init.urls.measurementServer"));
			int port = server.getPort() == -1 ? server.getDefaultPort() : server.getPort();
			String blocked = "";
			for (int protocol = Protocol.ICMP; protocol <= Protocol.TCP; protocol++) {
				PingTracerouteResults results = Measurements.executeMTR(server.getHost(), MeasurementType.PING, 2, protocol, port);
				Vector hops = results == null ? new Vector() : results.getRawVector();
				if (hops.isEmpty() || ((PingTracerouteResults.Hop) hops.lastElement()).lossPercent == 100)
					blocked += (blocked.length() == 0 ? "" : ", ") + Protocol.getName(protocol);
			}
			PropertiesBean.setProperty("state.blockedProtocols", blocked.length() == 0 ? "none" : blocked);
		} catch (Exception e) {
			logger.warning("Could not check the blocked protocols: " + e);
		}
	}

	/**
	 * Sets the minutes between the automatic updates of the statistics (the properties' "Time
	 * Between Auto Get Info").
	 */
	public void setColoringTime(int minutes) {
		statisticsTimer.setInitialDelay(minutes * 60000);
		statisticsTimer.setDelay(minutes * 60000);
		statisticsTimer.restart();
	}

	/**
	 * Hands the measurement rate just stored in the properties to the scheduler.
	 */
	public void changeMeasurementRate() {
		agent.getScheduler().changeMeasurementRate();
	}
}
