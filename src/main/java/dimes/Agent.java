package dimes;

import dimes.gui.AgentFrame;
import dimes.gui.PopUpWindow;
import dimes.gui.SystemMenu;
import dimes.gui.util.GuiUtils;
import dimes.measurements.Measurements;
import dimes.measurements.NoSuchOperationException;
import dimes.measurements.operation.Operation;
import dimes.scheduler.Scheduler;
import dimes.scheduler.usertask.UserTaskSource;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The agent: runs the measurements of its tasks through its scheduler.
 */
public class Agent {
	private final Scheduler scheduler;

	public Agent(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Runs the operations of a parsed user task through the scheduler, one
	 * after the other, on a thread of their own. Progress goes to the user
	 * scripts logger.
	 */
	public void startUserTask(final UserTaskSource task) {
		new Thread("User task " + task.getID()) {
			public void run() {
				Logger logger = Loggers.getUserScriptsLogger();
				Vector operations = task.getOperations();
				logger.info("Starting " + operations.size() + " measurements of " + task.getID() + "\n");
				for (int i = 0; i < operations.size(); i++) {
					Operation op = (Operation) operations.get(i);
					logger.info("(" + (i + 1) + "/" + operations.size() + ") " + op + "...\n");
					try {
						logger.info(op.execute(scheduler) ? "Done.\n" : "Failed.\n");
					} catch (NoSuchOperationException e) {
						logger.warning(e.getMessage() + "\n");
					}
				}
				logger.info("User task " + task.getID() + " finished.\n");
			}
		}.start();
	}

	/**
	 * Starts the agent: reads the properties (args[0], else conf/properties.xml), loads the
	 * native treeroute library, sets the agent index, shows the splash window for a few seconds
	 * (unless init.policies.gui.showSplash is false) and then the main window with its tray menu.
	 */
	public static void main(String[] args) throws Exception {
		PropertiesBean.init(args.length > 0 ? args[0] : "conf/properties.xml");
		try {
			System.loadLibrary("treeroute");
		} catch (UnsatisfiedLinkError e) {
			Loggers.getLogger().warning("The native treeroute library could not be loaded: " + e.getMessage());
		}
		Measurements.setAgentIndex(Integer.parseInt(PropertiesBean.getProperty("agentIndex")));
		final Agent agent = new Agent(new Scheduler());
		String showSplash = property("init.policies.gui.showSplash", null);
		// a missing or invalid value shows the splash, as the tray menu reads it
		if (!PropertiesBean.isValidValue(showSplash) || Boolean.valueOf(showSplash)) {
			JLabel splash = new JLabel("<html><center>" + property("agentName", "") + "<br>Agent " + AgentFrame.VERSION_STR
				+ "</center></html>", new ImageIcon(property("resources", "resources") + File.separator + "DIMESIcon.gif"), JLabel.CENTER);
			splash.setSize(300, 150);
			new PopUpWindow().showMessage(splash, 3);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AgentFrame frame = new AgentFrame(agent);
				GuiUtils.centerFrame(frame);
				frame.setVisible(true);
				SwingUtilities.invokeLater(new SystemMenu(frame));
			}
		});
	}

	/**
	 * @return the value of the property, or missing when it is not set
	 */
	private static String property(String name, String missing) {
		try {
			return PropertiesBean.getProperty(name);
		} catch (NoSuchPropertyException e) {
			return missing;
		}
	}
}
