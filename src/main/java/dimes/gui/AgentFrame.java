package dimes.gui;

import BelneRel.GraphPanel;
import dimes.Agent;
import dimes.gui.util.LogViewer;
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
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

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

	/**
	 * @param agent the agent the user scripts are run by
	 */
	public AgentFrame(Agent agent) {
		super("DIMES Agent " + VERSION_STR);
		try {
			setIconImage(new ImageIcon(PropertiesBean.getProperty("resources") + File.separator + "DIMESIcon.gif").getImage());
		} catch (PropertiesBean.NoSuchPropertyException e) {
			logger.warning(e.toString());
		}

		UserScriptsPanel userScriptsPanel = new UserScriptsPanel(agent);
		userScriptsPanel.jbInit();

		statisticsPanel.init();
		new Timer(STATISTICS_CHECK_MINUTES * 60000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				statisticsPanel.updateStatistics();
			}
		}).start();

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
		// for when the properties issue lands: new dimes.gui.properties.PropertiesFrame(this, getIconImage()).setVisible(true);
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
			JOptionPane.showMessageDialog(this, "DIMES Agent version " + VERSION_STR, "About DIMES Agent", JOptionPane.INFORMATION_MESSAGE);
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
		JOptionPane.showMessageDialog(this, new InfoDisplayPanel(text, 60, 20), "DIMES Agent ChangeLog", JOptionPane.PLAIN_MESSAGE);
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
}
