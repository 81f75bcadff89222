/*
 * Shows a user's DIMES statistics: a user profile, a totals table, and a split pane with per-agent
 * total and weekly tables, plus a status bar. init gets the StatisticsReader singleton, asks it to
 * update, builds the three tables from its data, and then jbInit lays everything out. Any failure
 * goes through showError, which puts an error label in place of the whole panel and clears
 * isInitialized. updateStatistics is the periodic entry point. It calls init again while the panel
 * is not initialized. Otherwise it refreshes the reader and pushes new data into the existing
 * tables, but only once the current minute in the Asia/Jerusalem zone has reached a configured
 * minute.
 */
package dimes.gui;

import dimes.gui.sortedjtable.sortedJTable;
import dimes.gui.util.StatisticsReader;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class StatisticsPanel extends JPanel {

    /**
     * A single logger for the class, created once per panel instance.
     */
    private final Logger logger = Loggers.getLogger (StatisticsPanel.class);

    private final Color COLGREEN = new Color (0, 150, 0);

    private BorderLayout borderLayout1 = new BorderLayout ();

    private JSplitPane jSplitPane1 = null;

    private JPanel jPanelUserBasicDataUp = new JPanel ();
    /**
     * Zero rows means rows are added as needed, with four columns, so the two label/value pairs
     * for user and group fill one row.
     */
    private GridLayout gridLayout1 = new GridLayout (0, 4);
    private JPanel jPanelUp = new JPanel ();
    private BorderLayout borderLayout2 = new BorderLayout ();
    private JLabel jLabelUserName = new JLabel ();
    private JLabel jLabelGroupNameLabel = new JLabel ();
    private JLabel jLabelUserNameLabel = new JLabel ();
    private JLabel jLabelGroupName = new JLabel ();

    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private TitledBorder titledBorder5;
    private TitledBorder titledBorder6;
    private TitledBorder titledBorderTotalStatisticData;
    private TitledBorder titledBorderTotalAgentStatisticData;
    private TitledBorder titledBorderTotalAgentWeekyData;

    private Border GreenBorder = BorderFactory.createLineBorder (COLGREEN);
    private Border BlackBorder = BorderFactory.createLineBorder (Color.black);
    private Border twoColorBorder = null;

    private sortedJTable sortedJTableTotal;
    private sortedJTable sortedJTableAgentTotal;
    private sortedJTable sortedJTableAgentWeekly;

    private JLabel jlabelStatusBar = new JLabel ();

    private Font fnt2 = new Font ("dialog", Font.PLAIN, 12);
    private Font fntUserName = new Font ("dialog", Font.BOLD, 22);

    /**
     * Column titles for the totals table; the two agent tables share sHeaderForAgents.
     */
    private static final String [] sHeaderForUserTotalUserName =
        new String [] {"Statistics Description", "Total Measurments Number",
                       "Total ASNodes Number", "Total ASEdges Number"};

    private static final String [] sHeaderForAgents =
        new String [] { "Agent Name", "Total Measurments Number",
                        "Total ASNodes Number", "Total ASEdges Number"};

    /**
     * Column widths, column classes and alignments are shared by all three tables.
     */
    private static final int iColumnWidth[] = new int[] {0, 150, 100, 100, 100};
    private static final int [] iColumnsAlignment = new int [] {SwingConstants.LEFT,
                                                          SwingConstants.RIGHT,
                                                          SwingConstants.RIGHT,
                                                          SwingConstants.RIGHT};

    private static final Class [] cClassFieldsArray = new Class [] {String.class, Integer.class,
                                                              Integer.class, Integer.class,
                                                              Object.class
                                                             };

    /**
     * Formats the refresh time as hour without leading zero and two-digit minutes, for example
     * 9:05 or 14:30.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat ("H:mm");

    /**
     * Set true only at the end of a successful init and set false by showError, so it tells
     * updateStatistics whether the tables exist and can take new data.
     */
    private boolean isInitialized = false;
    
    /**
     * Holds the reader whose data the tables show; jbInit and updateStatistics read the user name
     * and table data from it.
     */
    private StatisticsReader reader = null;
    
	/**
	 * Can be called again after a failure. It rebuilds the tables and layout from scratch each
	 * time.
	 */
	public void init() {
		// Clears an earlier error label or layout so that a retry does not stack new components on
		// old ones.
		removeAll();

        try {
			reader = StatisticsReader.getInstance();
			logger.fine("StatisticsReader: " + reader);

			if (reader == null) {

			    // showError resets isInitialized, so the next updateStatistics call retries init.
			    showError("Can not get connection to Statistics Server");

				return;
			}

			// A null result means the update succeeded; any other value is a message to show the
			// user.
			String errorMessage = reader.updateStatistics();

			if (errorMessage != null) {
				showError(errorMessage);
				return;
			}

			// Each table gets its data from the reader at build time; later refreshes go through
			// setDataTable on these same objects.
			sortedJTableTotal = new sortedJTable (sHeaderForUserTotalUserName,
                                                  reader.getTotal (),
                                                  iColumnWidth,
										   		  cClassFieldsArray,
                                                  iColumnsAlignment);

			sortedJTableAgentTotal = new sortedJTable (sHeaderForAgents,
                                                       reader.getVectorAgentTotal (),
                                                       iColumnWidth,
												   	   cClassFieldsArray,
                                                       iColumnsAlignment);

			sortedJTableAgentWeekly = new sortedJTable (sHeaderForAgents,
                                                        reader.getVectorAgentWeekly (),
                                                        iColumnWidth,
												    	cClassFieldsArray,
                                                        iColumnsAlignment);

			titledBorderTotalStatisticData = new TitledBorder (BlackBorder, "Total User Statistics Data",
		                                                       TitledBorder.CENTER, TitledBorder.TOP,
		                                                       fnt2, COLGREEN);

			titledBorderTotalAgentStatisticData = new TitledBorder (BlackBorder, "Total Agents Statistics Data:",
		                                                            TitledBorder.CENTER, TitledBorder.TOP,
		                                                            fnt2, COLGREEN);

			titledBorderTotalAgentWeekyData = new TitledBorder (BlackBorder, "Weekly Agents Statistics Data:",
						                                        TitledBorder.CENTER, TitledBorder.TOP,
						                                        fnt2, COLGREEN);

		    sortedJTableTotal.setBorder (titledBorderTotalStatisticData);
		    sortedJTableAgentTotal.setBorder (titledBorderTotalAgentStatisticData);
		    sortedJTableAgentWeekly.setBorder (titledBorderTotalAgentWeekyData);

		    // Must run after the tables exist, because it sizes them and places them in the panel.
		    jbInit ();

		    // Reached only if every step above finished without an error, so no partly built panel
		    // is marked as initialized.
		    isInitialized = true;
		}
		catch (Exception e) {
			// Catches any exception, including one from jbInit, so a failed build leaves an error
			// label instead of a partly built panel.
			logger.severe("Can't run the Statistics update due to problem in the Agent. Another try will be made later.");
			e.printStackTrace();
			showError("An Exception was thrown. Please see the Messages window for further details.");
		}
	}
	
	/**
	 * Replaces all panel content with one HTML label that carries the message. It marks the panel
	 * uninitialized, so the next refresh rebuilds it through init.
	 */
	private void showError(String errorMessage) {
		JLabel error = new JLabel("<html>An Error Occured in the process of reading your statistics.<br>" +
                "Error message:<br>"+ errorMessage+"<br>Another try will be made later.</html>");
		error.setFont(new Font("Default", Font.BOLD, 16));
		removeAll();
		add(error);
		isInitialized = false;
	}

    /**
     * Lays out the panel: the profile grid and totals table go NORTH, the agent split pane goes
     * CENTER, and the status bar goes SOUTH.
     */
    private void jbInit () throws Exception {
        // The fixed 750 by 550 size feeds the height sum below: 550 / 6 gives 91 pixels of
        // preferred height for the totals table.
        this.setSize(750, 550);

		sortedJTableTotal.setPreferredSize (new Dimension (this.getWidth (), this.getSize (). height / 6));
		sortedJTableTotal.setMaximumSize (sortedJTableTotal.getPreferredSize ());

		Font fnt = new Font ("dialog", Font.PLAIN, 20);
		Font fnt1 = new Font ("dialog", Font.PLAIN, 12);

		// The green line sits outside the black one, which gives the outer panel a two-color
		// frame.
		twoColorBorder = new CompoundBorder (GreenBorder, BlackBorder);

		titledBorder1 = new TitledBorder (twoColorBorder, "DIMES User Statistics:",
                                          TitledBorder.CENTER, TitledBorder.TOP,
                                          fnt, COLGREEN);
		titledBorder2 = new TitledBorder (BlackBorder, "Registered User Details:",
                                          TitledBorder.CENTER, TitledBorder.TOP,
                                          fnt1, COLGREEN);

		titledBorder5 = new TitledBorder (GreenBorder, "User Profile:",
									      TitledBorder.CENTER, TitledBorder.TOP,
									      fnt1, COLGREEN);
		// reader can't be null here
		titledBorder6 = new TitledBorder (GreenBorder,
				                          "Agents Of " + reader.getUserName(),
									      TitledBorder.CENTER, TitledBorder.TOP,
									      fnt1, COLGREEN);

		// Style values of the status bar (JLabel)
		jlabelStatusBar.setFont (fnt2);

	    // Stamps the build time, for example "Last refresh: 9:05", so the user can see how old the
	    // data is.
	    String statusText = "Refreshing of Statistics is being made after the statistics update in the server. Last refresh: " + dateFormat.format (new Date ());
		jlabelStatusBar.setText (statusText);

        setBorder (titledBorder1);

        jPanelUserBasicDataUp.setLayout (gridLayout1);

		jPanelUserBasicDataUp.setBorder (titledBorder2);

		jPanelUp.setLayout (borderLayout2);

		jLabelUserNameLabel.setText ("User Name:");
		jLabelUserNameLabel.setForeground (Color.black);

		jLabelUserName.setFont (fntUserName);
		jLabelUserName.setForeground (Color.blue);
		jLabelUserName.setText (reader.getUserName());

		jLabelGroupNameLabel.setText ("Group Name:");
		jLabelGroupNameLabel.setForeground (Color.black);

		jLabelGroupName.setText (reader.getGroupName());
		jLabelGroupName.setForeground (Color.black);

		jPanelUp.setBorder (titledBorder5);

		jPanelUserBasicDataUp.add (jLabelUserNameLabel, null);

		jPanelUserBasicDataUp.add (jLabelUserName, null);

		jPanelUserBasicDataUp.add (jLabelGroupNameLabel, null);

		jPanelUserBasicDataUp.add (jLabelGroupName, null);

		jPanelUp.add (sortedJTableTotal, BorderLayout.CENTER);

		// Continuous layout is on, so the two agent tables redraw while the divider is dragged.
		jSplitPane1 = new JSplitPane (JSplitPane.VERTICAL_SPLIT, true,
							          sortedJTableAgentTotal, sortedJTableAgentWeekly);

		jSplitPane1.setBorder (titledBorder6);

        // Keeps at least 300 by 300 pixels for the two agent tables when the window is shrunk.
        jSplitPane1.setMinimumSize (new Dimension (300, 300));

        setLayout (borderLayout1);

        add (jlabelStatusBar, BorderLayout.SOUTH);

        add (jSplitPane1, BorderLayout.CENTER);

        jPanelUp.add (jPanelUserBasicDataUp, BorderLayout.NORTH);

        add (jPanelUp, BorderLayout.NORTH);

		jSplitPane1.resetToPreferredSizes();

		// A weight of 0.5 gives each agent table half of any extra or lost height when the pane
		// resizes.
		jSplitPane1.setResizeWeight(0.5);

		// Sets the totals table's preferred height again from the panel's current size, now that
		// all components are in place.
		sortedJTableTotal.setPreferredSize (new Dimension (this.getWidth (), this.getSize (). height / 6));

		jlabelStatusBar.setBorder (BorderFactory.createLoweredBevelBorder ());
		jlabelStatusBar.setToolTipText ("Shows when the table is refreshing with new data from DIMES server.");
    }

    /**
     * Called repeatedly. While init has not succeeded it only retries init and returns, so the
     * first data appears from init itself.
     */
    public void updateStatistics () {
	    logger.info ("Running statistics updater");
	    if (! this.isInitialized) {
	    	this.init();
	    	return;
	    }
    	// If the property is missing, this stays empty, parseInt fails below, and the minute falls
    	// back to 40.
    	String refreshTime = "";
    	try {
			refreshTime = PropertiesBean.getProperty("init.policies.statistics_update_minute");
		} catch (PropertiesBean.NoSuchPropertyException e) {
			logger.warning("There is a problem in updating the Agent's statistics. Using default value.");
			e.printStackTrace();
		}
    	// The fallback is 40 for any value that fails to parse, such as an empty or non-numeric
    	// string.
    	int statisticsRefreshMinute = 0;
    	try {
		statisticsRefreshMinute = Integer.parseInt(refreshTime);
    	} catch (RuntimeException re) {
    		logger.warning("There is a problem in updating the Agent's statistics. Using default value.");
    		statisticsRefreshMinute = 40;
    	}

    	// The minute is read in this zone so that it matches the server's update schedule. This
    	// matters for zones whose offset is not a whole number of hours.
    	TimeZone israelTimeZone = TimeZone.getTimeZone("Asia/Jerusalem");
    	Calendar calendar = Calendar.getInstance(israelTimeZone);

    	// get minute in timezone
    	int minutes = calendar.get(Calendar.MINUTE);

    	// With a refresh minute of 40, a call at xx:15 returns without change, and every call from
    	// xx:40 to xx:59 refreshes.
    	if (minutes < statisticsRefreshMinute) {
    		return;
    	}

		jlabelStatusBar.setText ("Statistics are being updated...");

		try {
			// Drops the old reference first, so a failed lookup leaves reader null rather than
			// stale.
			reader = null;
			reader = StatisticsReader.getInstance();
			logger.fine("StatisticsReader: " + reader);

			// On any failure here showError removes the tables and clears isInitialized, so the
			// next call rebuilds everything through init.
			if (reader == null) {

			    showError("Can not get connection to Statistics Server");

				return;
			}

			String errorMessage = reader.updateStatistics();

			if (errorMessage != null) {
				showError(errorMessage);
				return;
			}
		} catch (Exception e) {
			logger.warning("There is a problem in updating the Agent's statistics. Another try will be made later.");
			e.printStackTrace();
			showError("An Exception was thrown. Please see the Messages window for further details.");
			return;
	    }

		// These tables exist because isInitialized was true, which init sets only after creating
		// all three.
		sortedJTableTotal.setDataTable(reader.getTotal());

		sortedJTableAgentTotal.setDataTable(reader.getVectorAgentTotal ());

		sortedJTableAgentWeekly.setDataTable (reader.getVectorAgentWeekly ());

		// Records when this refresh finished, using the same status text as the initial build.
		String statusText = "Refreshing of Statistics is being made after the statistics update in the server. Last refresh: " + dateFormat.format (new Date());

		jlabelStatusBar.setText (statusText);

		logger.info("Statistics were updated");
    }

}
