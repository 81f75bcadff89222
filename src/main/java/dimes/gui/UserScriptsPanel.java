/*
 * Builds a Swing panel where the user picks a measurement source (a local file, a single web page
 * or a crawled site) and then presses Go to hand a parsed user task to the agent. Each source
 * button records an action code and the chosen resource in shared fields, then reveals the Go
 * panel. The Go handler copies those fields and the default operation and protocol radio choices,
 * clears the fields and hides the Go panel. A background worker then builds the matching task
 * source, parses it and passes it to the agent, logging parse failures. The radio buttons, combos,
 * Go panel and logger are all created in jbInit, which must run before any button handler or
 * getter is used.
 */
package dimes.gui;

import dimes.Agent;
import dimes.gui.util.LogViewer;
import dimes.gui.util.SwingWorker;
import dimes.measurements.MeasurementType;
import dimes.measurements.Protocol;
import dimes.scheduler.usertask.FileUserTaskSource;
import dimes.scheduler.usertask.LinkExtractor;
import dimes.scheduler.usertask.URLCrawlUserTaskSource;
import dimes.scheduler.usertask.URLUserTaskSource;
import dimes.scheduler.usertask.UserTaskPerserException;
import dimes.scheduler.usertask.UserTaskSource;
import dimes.util.logging.Loggers;
import dimes.util.logging.UserScriptsFrameHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class UserScriptsPanel extends JPanel
{	
	/**
	 * Agent that receives the parsed task from the Go worker; it is set once in the constructor.
	 */
	private final Agent agent;
	/**
	 * Constructor that recieved the agent object
	 * @param agent - The agent at hand
	 */
	public UserScriptsPanel(Agent agent)
	{
		// Only stores the agent; no components exist until jbInit is called separately.
		this.agent = agent;
	}
	
	/**
	 * Created along with the panel, unlike the other controls; jbInit places it in the scroll pane
	 * and getMessageArea returns it.
	 */
	LogViewer userScriptsMessageArea = new LogViewer();
	JScrollPane userScriptMessageScrollPanel = new JScrollPane();

	private LoadFileAction loadFileAction;
	private ButtonGroup protocolGroup;
	private ButtonGroup operationGroup;
	private JRadioButton udpButton;
	private JRadioButton tcpButton;
	private JRadioButton icmpButton;
	private JRadioButton tracerouteButton;
	private JRadioButton pingButton;	
	/**
	 * Wraps the Go button, the resource caption and the crawl controls; showGoPanel and
	 * hiseGoPanel toggle its visibility.
	 */
	private JPanel finalStatusPanel;	
	/**
	 * actionType holds which source button was last confirmed, or NO_ACTION once Go has consumed
	 * it, and resourceName holds the matching path or URL. The button handlers set both on the
	 * event thread, and goButton_actionPerformed reads and clears them.
	 */
	private int NO_ACTION=-1;
	private int actionType=NO_ACTION;
	/**
	 * Codes stored in actionType and switched on in the Go worker; any other value makes the
	 * worker return without building a task.
	 */
	private static final int LOAD_FILE_ACTION=1;
	private static final int LOAD_URL_ACTION=2;
	private static final int CRAWL_URL_ACTION=3;
	private String resourceName;
	private JComboBox crawlLevelCombo;
	private JLabel crawlerDepthLabel;
	private JComboBox ipsNumberCombo;
	private JLabel ipLimitLabel;
	private JLabel resourceNameLabel;
	private JPanel crawlLevelPanel;
	
	private LoadURLAction loadurlAction;
	private CrawlURLAction crawlURLAction;
	private HelpAction helpAction;
	
	/**
	 * Null until jbInit fetches the user scripts logger; the source-button handlers, showGoPanel
	 * and the Go worker all log through it, so they depend on jbInit having run.
	 */
	Logger logger=null;
	
	/**
	 * Help text shown by helpButton_actionPerformed; the tab characters indent the continuation
	 * lines inside the dialog.
	 */
	private static final String USER_SCRIPTS_HELP=
		"You may command your agent to perform measurement\n" + 
		"onto a large list of IPs or domain names.\n" +
		"There are four options you can use:\n" +
		"1. You can use the traceroute box up in the traceroute menu to order the \n" +
		"	Agent to perform a single traceroute to a destination.\n" + 
		"2. You may use the 'Load File' button to load traceroute/ping commands\n" +
		"	The syntax of the command should be : \n" +
		"	[ Optional : Traceroute | ping ] { List of IPs and/or websites } [ Optional : Icmp/Udp ]\n" +
		"	In case that you give only a list of IPs , you may mark the default operation\n" +
		"	and protocol in the radio button below.\n" +
		"3. You may use the 'Load URL' button to scan a web site url for links.\n" +
		"	Those links will be translated into IP addresses and the agent will then \n" +
		"	Perform measurements to those IPs.\n" +
		"4.	You may use the 'Crawl URL' button to crawl a url up to a certain depth\n" +
		"	The crawler will collect this URLs links to be his child links. It will then\n" +
		"	recursively extract the links from all it's children, until it reaches the \n" +
		"	crawl depth you specify.\n" +
		"	Please note that crawling over a URL may become a resource consuming task. Until\n" +
		"	The crawling is done , the agent will consume more memory and Network resources.\n" +
		"	You may stop the crawler operation by pressing the 'Stop Crawler' button at any time,\n" +
		"	However , it may take the crawler a few seconds until it exits completely.\n\n" +
		"The Dimes team wishes you all the best in IP-mining the internet.\n" +
		"For any suggestions/questions please refer to our web site and forum.";
	
	/**
	 * Initial paint metod
	 *
	 */
	public void jbInit()
	{
		/***********************************************************************
		 * Initializing this panel's properties
		 ***********************************************************************/
		this.setPreferredSize(new Dimension(600, 600));
		this.setVisible(true);
		this.setBackground(new Color(240, 239, 220));
		this.setLayout(new BorderLayout());
		
		/***********************************************************************
		 * Adding and preparing the user scripts control panel
		 ***********************************************************************/
		JPanel userScriptControlPanel = new JPanel();
		userScriptControlPanel.setBorder(new TitledBorder("Options"));
		userScriptControlPanel.setLayout(new BorderLayout());
		userScriptControlPanel.setPreferredSize(new Dimension(600, 170));

		/***********************************************************************
		 * Adding the buttons area: load file, load URL, crawl URL,
		 * stop crawler and help.
		 ***********************************************************************/
		JPanel userScriptsButtonsArea = new JPanel();
		userScriptsButtonsArea.setPreferredSize(new Dimension(600, 40));
		
		JButton loadFileButton = new JButton("Load File");
		// setAction replaces the button's text with the action's name, which here matches the
		// label given to the button.
		loadFileAction  = new LoadFileAction("Load File", null);
		loadFileButton.setAction(loadFileAction);
		JButton loadURLButton = new JButton("Load URL");
		loadurlAction  = new LoadURLAction("Load URL", null);
		loadURLButton.setAction(loadurlAction);
		JButton crawlURLButton = new JButton("Crawl URL");
		crawlURLAction  = new CrawlURLAction("Crawl URL", null);
		crawlURLButton.setAction(crawlURLAction);
		JButton helpButton = new JButton("Help!");
		helpAction  = new HelpAction("Help!", null);
		helpButton.setAction(helpAction);
		JButton stopButton = new JButton("Stop crawler.");
		// Stop uses a plain listener rather than an Action and calls the static
		// LinkExtractor.stop() directly, with no check on whether a crawl is running.
		stopButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				LinkExtractor.stop();
				
			}});

		
		
		userScriptsButtonsArea.setLayout(new FlowLayout(FlowLayout.LEFT));
		userScriptsButtonsArea.add(loadFileButton);
		userScriptsButtonsArea.add(loadURLButton);
		userScriptsButtonsArea.add(crawlURLButton);
		userScriptsButtonsArea.add(stopButton);
		userScriptsButtonsArea.add(helpButton);
		
		
		/***********************************************************************
		 * Adding the status area. 
		 * Here we'll add :
		 * # radio buttons to select the default operation type
		 * # radio buttons to select the default protocol in cases where it's not specified
		 * # a Go panel, shown once a resource has been chosen
		 ***********************************************************************/
		JPanel userScriptsStatusArea = new JPanel();
		userScriptsStatusArea.setPreferredSize(new Dimension(600, 150));
		userScriptsStatusArea.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel defaultOperationPanel = new JPanel();
		JPanel defaultProtocolPanel = new JPanel();
		finalStatusPanel = new JPanel();
		
		//Adding a protocol choice panel
		defaultProtocolPanel.setLayout(new GridLayout(2,1));
		defaultProtocolPanel.setPreferredSize(new Dimension(160,100));
		udpButton = new JRadioButton(" UDP");
		udpButton.setToolTipText("UDP Protocol");
		tcpButton = new JRadioButton(" TCP");
		tcpButton.setToolTipText("TCP Protocol -  Under Testing, Not In Use for now");
		icmpButton = new JRadioButton(" ICMP");
		icmpButton.setToolTipText("ICMP Protocol");
		protocolGroup = new ButtonGroup();

		defaultProtocolPanel.setBorder(new TitledBorder( " Default Protocol "));		
		
		// UDP starts selected, so getDefaultProtocol returns UDP until the user changes it; the
		// group keeps only one of the three buttons selected at a time.
		udpButton.setSelected(true);
		protocolGroup.add(udpButton);
		protocolGroup.add(tcpButton);
		protocolGroup.add(icmpButton);
		defaultProtocolPanel.add(udpButton);
		defaultProtocolPanel.add(tcpButton);
		defaultProtocolPanel.add(icmpButton);
		
		//Adding an operation choice panel
		defaultOperationPanel.setLayout(new GridLayout(2,1));
		defaultOperationPanel.setPreferredSize(new Dimension(160,100));
		tracerouteButton = new JRadioButton(" Traceroute");
		tracerouteButton.setToolTipText("Traceroute Operation");
		pingButton = new JRadioButton(" Ping");
		pingButton.setToolTipText("Ping Operation");
		// Traceroute starts selected, so it is the default operation passed to the task sources.
		tracerouteButton.setSelected(true);
		operationGroup = new ButtonGroup();
		defaultOperationPanel.setBorder(new TitledBorder( " Default Operation "));
		operationGroup.add(tracerouteButton);
		operationGroup.add(pingButton);
		defaultOperationPanel.add(tracerouteButton);
		defaultOperationPanel.add(pingButton);
		
		//Adding the wrapping panel of the final GO button
		finalStatusPanel.setBorder(new TitledBorder(" Go! "));
		finalStatusPanel.setLayout(new BorderLayout());
		// Hidden until a source button succeeds, so Go cannot be pressed before a resource and
		// action code have been recorded.
		finalStatusPanel.setVisible(false);
		JPanel goStatusPanel = new JPanel();
		goStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		goStatusPanel.setPreferredSize(new Dimension(350,40));
//		Panel final status panel
		JButton goButton = new JButton("GO!");
		GOAction goAction  = new GOAction("GO!", null);
		goButton.setAction(goAction);
		goStatusPanel.add(goButton);
		resourceNameLabel = new JLabel();
		goStatusPanel.add(resourceNameLabel);
		
		
//		Crawling related controls
		crawlLevelPanel = new JPanel();
		crawlLevelPanel.setPreferredSize(new Dimension(300, 30));
		crawlLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The depth choices are strings that getCrawlLevel parses back to ints; they start
		// disabled and are enabled only for a crawl.
		crawlLevelCombo = new JComboBox();
		crawlLevelCombo.addItem("2");
		crawlLevelCombo.addItem("3");
		crawlLevelCombo.addItem("4");
		crawlerDepthLabel = new JLabel("Pick Crawler Depth:");
		crawlLevelPanel.add(crawlerDepthLabel);
		crawlLevelPanel.add(crawlLevelCombo);
		crawlerDepthLabel.setEnabled(false);
		crawlLevelCombo.setEnabled(false);
		
		// The IP limit choices are parsed by getIPsLimitLevel and, like the depth combo, are
		// enabled only for a crawl.
		ipsNumberCombo = new JComboBox();
		ipsNumberCombo.addItem("10");
		ipsNumberCombo.addItem("50");
		ipsNumberCombo.addItem("100");
		ipsNumberCombo.addItem("150");
		ipsNumberCombo.addItem("200");
		ipLimitLabel = new JLabel("Limit IPs number:");
		crawlLevelPanel.add(ipLimitLabel);
		crawlLevelPanel.add(ipsNumberCombo);
		ipLimitLabel.setEnabled(false);
		ipsNumberCombo.setEnabled(false);

		finalStatusPanel.add(crawlLevelPanel,BorderLayout.SOUTH);
		finalStatusPanel.add(goStatusPanel,BorderLayout.CENTER);
		
		userScriptsStatusArea.add(defaultOperationPanel);
		userScriptsStatusArea.add(defaultProtocolPanel);
		userScriptsStatusArea.add(finalStatusPanel);
		
		/***********************************************************************
		 * Wrapping all the control area with the "user Scripts control panel"
		 ***********************************************************************/
		userScriptControlPanel.add(userScriptsButtonsArea, BorderLayout.NORTH);
		userScriptControlPanel.add(userScriptsStatusArea, BorderLayout.CENTER);
		
		
		/***********************************************************************
		 * Adding the "User Task Message Area" - a textArea for updates and messages
		 ***********************************************************************/
		userScriptMessageScrollPanel.setPreferredSize(new Dimension(600, 580));
		userScriptsMessageArea.setBackground(new Color(240, 239, 220));
		userScriptsMessageArea.setText("");
		userScriptMessageScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		userScriptMessageScrollPanel.getViewport().add(userScriptsMessageArea, null);
				
		/***********************************************************************
		 * Assembling the main panel that will hold the inner content 
		 ***********************************************************************/
		this.add(userScriptControlPanel, BorderLayout.NORTH);
		this.add(userScriptMessageScrollPanel,BorderLayout.CENTER);
		
		/***********************************************************************
		 * Preparing the live logging of messages from the loggers in dimes into the 
		 * user scripts live frame messages.
		 ***********************************************************************/
		logger=Loggers.getUserScriptsLogger();
		// Attaching this handler, which is given this panel, is what routes the panel's
		// logger.info and logger.warning calls to the on-screen message area.
		logger.addHandler(new UserScriptsFrameHandler(this));
		
	}

	/**
	 * Maps the operation group to a MeasurementType code: traceroute if selected, otherwise ping,
	 * since the group holds only those two buttons.
	 */
	public int getDefaultOperation()
	{	
		if(tracerouteButton.isSelected())
			return MeasurementType.TRACEROUTE;
		return MeasurementType.PING;
	}
	
	/**
	 * Checks UDP, then TCP, and falls back to ICMP, so ICMP is returned whenever neither of the
	 * first two is selected.
	 */
	public int getDefaultProtocol()
	{
		if(udpButton.isSelected())
			return Protocol.UDP;
		if(tcpButton.isSelected())
			return Protocol.TCP;
		return Protocol.ICMP;	
	}
	
	/**
	 * showCrawlPanel enables the depth and IP limit controls only for a crawl. validate re-lays
	 * out the panel so the newly visible Go panel is placed.
	 */
	public void showGoPanel(boolean showCrawlPanel,String labelChange){		
		logger.info("Please press the 'Go' button to start...\n");
		finalStatusPanel.setVisible(true);
		resourceNameLabel.setText(labelChange);
		crawlerDepthLabel.setEnabled(showCrawlPanel);
		crawlLevelCombo.setEnabled(showCrawlPanel);
		ipLimitLabel.setEnabled(showCrawlPanel);
		ipsNumberCombo.setEnabled(showCrawlPanel);
		this.validate();
	}
	
	/**
	 * Reverses showGoPanel: it hides the Go panel, disables the crawl controls and clears the
	 * caption. It is called right after Go starts the worker.
	 */
	public void hiseGoPanel(){		
		
		finalStatusPanel.setVisible(false);
		crawlerDepthLabel.setEnabled(false);
		crawlLevelCombo.setEnabled(false);
		ipLimitLabel.setEnabled(false);
		ipsNumberCombo.setEnabled(false);
		resourceNameLabel.setText("");
		this.validate();
	}
	
	
	/**
	 * Parses the selected depth string. If that fails, for example because nothing is selected, it
	 * prints the trace and falls back to 1. The Go worker calls it on its own thread.
	 */
	public int getCrawlLevel(){
		try{
			return Integer.parseInt(crawlLevelCombo.getSelectedItem().toString());
		}catch(Exception ex){ex.printStackTrace();}
		return 1;
	}
	/**
	 * Same pattern for the IP limit, with 50 as the fallback; with the combo's fixed items the
	 * result is one of 10, 50, 100, 150 or 200.
	 */
	public int getIPsLimitLevel(){
		try{
			return Integer.parseInt(ipsNumberCombo.getSelectedItem().toString());
		}catch(Exception ex){ex.printStackTrace();}
		return 50;
	}
	
	/**
	 * Gets the access pointer to the user scripts message area
	 * @return - The "LogViewer" object encapsulating this message area
	 */
	public LogViewer getMessageArea()
	{
		return userScriptsMessageArea;
	}
	
	/**
	 * On approval, records the file as a LOAD_FILE_ACTION and shows the Go panel without crawl
	 * controls. Cancelling leaves any earlier choice and panel state as they were.
	 */
	private void loadFileButton_actionPerformed(ActionEvent e)
	{
	    JFileChooser chooser = new JFileChooser();
	    int returnVal = chooser.showOpenDialog(this);
	    if(returnVal == JFileChooser.APPROVE_OPTION)
	    {
	       System.out.println("You chose to open this file: " +
	            chooser.getSelectedFile().getAbsolutePath());
	       actionType=LOAD_FILE_ACTION;
	       resourceName=chooser.getSelectedFile().getAbsolutePath();
	       logger.info("File marked for open: " + resourceName + "\n");
	       // The caption is cut to 50 characters. 14 is the length of the 'File to Open :' prefix,
	       // so a name of up to 36 characters fits whole. For 'hosts.txt' (9 characters) the index
	       // is 23, the caption's full length; a 40-character name gives a 54-character caption,
	       // which is cut to 50.
	       int substringIndex=50;
	       if(chooser.getSelectedFile().getName().length()>36){
	    	   substringIndex=50;
	       }
	       else{
	    	   substringIndex=14+chooser.getSelectedFile().getName().length();
	       }
	       String displayString="File to Open :" + chooser.getSelectedFile().getName();
	       showGoPanel(false,displayString.substring(0,substringIndex) +"...");
	    }
	}
	
	private void loadURLButtom_actionPerformed(ActionEvent e)
	{
	    // A null result means the dialog was cancelled, so the earlier state is kept; an empty
	    // string is accepted and still reaches the Go panel.
	    resourceName = JOptionPane.showInputDialog("Please insert a URL to scan for links:");
		if(resourceName==null)
			return;
	    actionType=LOAD_URL_ACTION;
	    // 13 is the length of 'URL to Open :', so a URL of up to 37 characters is shown whole. A
	    // longer one is cut at 50 characters before '...' is appended.
	    int substringIndex=50;
	    if(resourceName.length()>37){
	    	   substringIndex=50;
	    }
	    else{
	    	   substringIndex=13+resourceName.length();
	    }
	    String displayString="URL to Open :" + resourceName;
	    showGoPanel(false,displayString.substring(0,substringIndex) + "...");
	}
	
	private void crawlURLButton_actionPerformed(ActionEvent e)
	{
	    resourceName = JOptionPane.showInputDialog("Please insert a URL to crawl for links:");
		if(resourceName==null)
			return;
	    actionType=CRAWL_URL_ACTION;
	    if(!resourceName.startsWith("http://") && !resourceName.startsWith("https://")){
	    	resourceName="http://".concat(resourceName);
	    }
	    int substringIndex=50;
	    if(resourceName.length()>36){
	    	   substringIndex=50;
	    }
	    else{
	    	   substringIndex=14+resourceName.length();
	    }
	    // These warnings reach the message area through the logger before the Go panel appears
	    // with the crawl controls enabled.
	    logger.warning("WARNING : Crawling over a web site may require a great amount of your \n");
	    logger.warning("Network resources. You may want to limit The crawlers depth level.\n");
	    showGoPanel(true,"URL to crawl :" + resourceName + "...");
	}
	
	/**
	 * Snapshots the radio choices, resource and action code on the event thread, then builds the
	 * task and hands it to the agent on a SwingWorker, so reading files, fetching pages or
	 * crawling does not block the UI. The worker reads only these copies, so clearing the fields
	 * after start does not affect it.
	 */
	private synchronized void goButton_actionPerformed(ActionEvent e)
	{
		final int defaultOperation=getDefaultOperation();
		final int defaultProtocol=getDefaultProtocol();
		final String resource=new String(resourceName);
		final int myActionType=actionType;
		
		// Copy the members we're dealing with before the worker runs.
		SwingWorker worker = new SwingWorker()
		{
			// Runs off the event thread and always returns null; its outcome is reported only
			// through the logger and the agent call.
			public Object construct()
			{
				logger.info ("Opening resources...\n");
				UserTaskSource task = null;
				// Picks the task source from the copied action code; NO_ACTION or any unknown code
				// returns before anything is opened or sent to the agent.
				switch(myActionType)
				{
					case LOAD_FILE_ACTION:
						File fileToOpen=new File(resource);
						task= new FileUserTaskSource(fileToOpen, defaultOperation, defaultProtocol);
						break;
					case LOAD_URL_ACTION:
						task= new URLUserTaskSource(resource, defaultOperation, defaultProtocol);
						break;
					case  CRAWL_URL_ACTION:
						// The crawl depth and IP limit are read from the combos when the worker
						// reaches this case, not copied with the other values beforehand.
						int crawlLevel=getCrawlLevel();
						int ipsLimit=getIPsLimitLevel();
						task = new URLCrawlUserTaskSource(resource, defaultOperation, defaultProtocol, crawlLevel,ipsLimit);
						break;
					default:
						return null;
				}
				
				try
				{
					// If parsing fails, the user is told in the message area and no task reaches the agent.
					task.parse();
				}
				catch(UserTaskPerserException e)
				{
					e.printStackTrace();
					// The parser's message is logged with a trailing newline, like the panel's
					// other messages, so it shows on its own line in the message area.
					logger.warning(e.getMessage() + "\n");
					return null;
				}
				//Start the user task we got with the agent object
				agent.startUserTask(task);
				return null;
			} 
		};
		// start launches the worker; the steps below run at once on the event thread, without
		// waiting for parsing to finish.
		worker.start();
		// After this reset, a further Go press needs a new source choice, since the recorded
		// action and resource are gone.
		actionType=NO_ACTION;
		resourceName=null;
		// Hiding the go button - as it's no longer needed.
		hiseGoPanel();
	}
	
	
	/**
	 * Wrapper class for "Help" button, 
	 *  - pops up a window for the user scripts info
	 */
	class HelpAction extends AbstractAction
	{
		public HelpAction(String text, ImageIcon icon) 
		{
			super(text, icon);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			helpButton_actionPerformed(e);
		}
	}
	
	
	/**
	 * Shows USER_SCRIPTS_HELP in an InfoDisplayPanel inside a plain modal message dialog placed
	 * relative to this panel.
	 */
	private void helpButton_actionPerformed(ActionEvent e)
	{
		InfoDisplayPanel myPanel=new InfoDisplayPanel(USER_SCRIPTS_HELP, 60, 23);
		myPanel.setSize(new Dimension(380, 350));

		JOptionPane.showMessageDialog(
				this,
				myPanel, 
				"User Scripts", 
				JOptionPane.PLAIN_MESSAGE);
	}

	
	/**
	 * Wrapper class for "Load File" button, a new frame will be spawned for
	 * file handling.
	 */
	class LoadFileAction extends AbstractAction
	{
		public LoadFileAction(String text, ImageIcon icon) 
		{
			super(text, icon);
		}
		
		/**
		 * Delegates to the outer panel's private handler, which keeps the button logic and shared
		 * fields in one class.
		 */
		public void actionPerformed(ActionEvent e)
		{
			loadFileButton_actionPerformed(e);
		}
	}
	
	/**
	 * Wrapper class for "Load URL" button, a new frame will be spawned for
	 * getting the web site URL for the link scan.
	 */
	class LoadURLAction extends AbstractAction
	{
		public LoadURLAction(String text, ImageIcon icon) 
		{
			super(text, icon);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Delegates to the outer panel's URL handler, which prompts for the address.
			loadURLButtom_actionPerformed(e);
		}
	}
	
	/**
	 * Wrapper class for "Crawl  URL" button, a new frame will be spawned for
	 * getting the web site URL for the crawling.
	 */
	class CrawlURLAction extends AbstractAction
	{
		public CrawlURLAction(String text, ImageIcon icon) 
		{
			super(text, icon);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// Delegates to the crawl handler, which adds a scheme if needed and enables the crawl
			// controls.
			crawlURLButton_actionPerformed(e);
		}
	}
	
	
	/**
	 * Wrapper class for "Go!" button, will operate the user script with the specified options.
	 */
	class GOAction extends AbstractAction
	{
		public GOAction(String text, ImageIcon icon) 
		{
			super(text, icon);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// This action is set only on the Go button, which is visible only after a source
			// button has recorded a resource.
			goButton_actionPerformed(e);
		}
	}

		
}
