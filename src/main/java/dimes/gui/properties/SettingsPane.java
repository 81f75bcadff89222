/*
 * Builds the Settings page of the properties frame and keeps it in step with the stored
 * properties. The page has a column of checkboxes for debug mode, automatic update, launch on
 * startup (shown but disabled), splash screen and skins, plus a skin combo and a network interface
 * combo with a refresh button. The constructor reads the stored skin name, and create builds the
 * widgets; create must run before init, propertiesChanged, apply or getAutoChangedProperty. init
 * then loads stored values into the checkboxes, propertiesChanged compares widget state with the
 * stored strings, and apply writes back only the values that differ, adding one message per write
 * or failure to the caller's vectors. The debug and splash checkboxes are also tied to menu items,
 * whose toggles save at once, and the skin flags with the static restartRequired track skin
 * changes not yet saved.
 */
package dimes.gui.properties;

import dimes.measurements.MeasureableNetworkInterface;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * restartRequired and skinKeys are static, so every instance reads and writes the same values.
 */
@SuppressWarnings("serial")
public class SettingsPane extends JPanel
{
	/**
	 * Used only by debugMode, to pass on a debug toggle made through the debug menu item.
	 */
	private PropertiesFrame controller;
	/**
	 * Assigned in create, so the logging paths of init, propertiesChanged and apply need create to
	 * have run first.
	 */
	private Logger logger;
	
	/**
	 * Used both as the text of the title label and as the title of the checkbox column's border.
	 */
	final static String NAME = "Settings";
	private BorderLayout layout;
	private final JLabel titleLabel = new JLabel(NAME);

	private JPanel containingPane;
	private Box checkBoxesVerticalBox;
	private Box checkBoxesHorizontalBox;
	private JCheckBox debugCheckBox;
	private final String debugText = "Run in debug mode";
	private CheckBoxesAction debugAction;
	private JCheckBox startupCheckBox;
	private final String startupText = "Launch agent on startup";
	private JCheckBox splashCheckBox;
	private final String splashText = "Show splash screen when starting";
	private CheckBoxesAction splashAction;
	private JCheckBox automaticUpdateCheckBox;
	private final String automaticUpdateLabel = "Automatic update";
	private CheckBoxesAction autoAction;

	/**
	 * skinNames and skinFiles are parallel arrays: entry i of one pairs with entry i of the other,
	 * and the order also fixes the indices of the skins combo.
	 */
	private final String[] skinNames = { "Toxic_Green", "Tiger_Graphite",  "Aqua", "Fatal_E" };
	private final String[] skinFiles = { "toxicthemepack.zip", "tigerGraphitethemepack.zip", "aquathemepack.zip", "fatalEthemepack.zip" };
	/**
	 * Filled by each constructor from the two arrays; building a second pane puts the same four
	 * pairs again, so the contents do not change.
	 */
	public final static HashMap<String, String> skinKeys = new HashMap<String, String>();

	/**
	 * Built from skinNames, so a combo index is also an index into skinNames.
	 */
	private JComboBox skins = new JComboBox(skinNames);
	private final String skinsLable = "Agent Skin (Requires restart)"; 
	
	private final String enableSkinsLabel = "Enable Skins (May be slow on older systems)";
	/**
	 * True while the skins checkbox differs from the stored enable state; apply clears it after
	 * saving.
	 */
	private boolean skinsStateChanged = false;
	/**
	 * True while the combo choice differs from the stored skin name; apply clears it after saving.
	 */
	private boolean skinChoiceChanged = false;
	/**
	 * Set whenever either skin flag turns true, and recomputed from the other flag when a change
	 * is undone.
	 */
	private static boolean restartRequired = false;
	/**
	 * The enable state as stored in state.enableSkin, while skinsEnabled follows the checkbox as
	 * the user clicks it.
	 */
	private boolean enableSkinsCurrentState;
	private boolean skinsEnabled;
	/**
	 * Stored skin name read by the constructor, or null when skinName is missing.
	 */
	private String currentlySelectedSkin;
	private JCheckBox enableSkins;
	private final String defaultNetworkInterfaceLabel = "Default Network Interface";
	
	private BoxLayout containingPaneLayout;

	private SoftBevelBorder titleBorder;
	private TitledBorder checkBoxesPaneBorder;
	private final static Boolean FALSE = null;
	private JPanel networkInterfacePane;
	private BoxLayout networkInterfaceLayout;
	TitledBorder networkInterfacesBorder;
	private JComboBox networkInterfacesCombobox;
	private JButton refreshButton;
	private RefreshNetworkInterfacesAction refreshNetworkIntfAction;

	/**
	 * Only prepares data; no widget except the skins combo exists until create is called.
	 */
	SettingsPane(PropertiesFrame controller)
	{
		this.controller = controller;
		skins.setEditable(false);
		// Pairs each skin name with its file by index.
		for (int i = 0; i < skinNames.length; i++)
			skinKeys.put(skinNames[i], skinFiles[i]);
		try
		{
			// On a missing property the stack trace is printed and currentlySelectedSkin stays
			// null.
			currentlySelectedSkin = PropertiesBean.getProperty("skinName");
		}
		catch ( NoSuchPropertyException nspe )
		{
			nspe.printStackTrace();
		}
	}

	/**
	 * Either menu item may be null, in which case its checkbox works alone.
	 */
	void create(CheckboxMenuItem debugItem, CheckboxMenuItem splashItem)
	{
		// Set here rather than in the constructor, which is why create must precede the other
		// entry points.
		logger = Loggers.getLogger(getClass());
		layout = new BorderLayout();
		setLayout(layout);

		// Steps run in this order because the add calls need containingPane from createPanels, and
		// the color, alignment and border steps change widgets that only exist after it.
		createTitle();
		createPanels(debugItem, splashItem);
		
		add(titleLabel, BorderLayout.NORTH);
		add(containingPane, BorderLayout.CENTER);

		setColors();
		setAlignment();
		setBorders();
	}

	
	private void createTitle() {
		titleLabel.setFont(PropertiesFrame.TITLE_FONT);
	}

	/**
	 * Stacks the checkbox column above the network interface pane.
	 */
	private void createPanels(CheckboxMenuItem debugItem, CheckboxMenuItem splashItem)
	{
		containingPane = new JPanel();
		containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
		containingPane.setLayout(containingPaneLayout);
		createCheckBoxesPane(debugItem, splashItem);
		createNetworkInterfacesPanel();
		containingPane.add(checkBoxesHorizontalBox);
		containingPane.add(networkInterfacePane);
		// The 40 pixel gap and the glue take up the spare height, so both sections stay at the
		// top.
		containingPane.add(Box.createRigidArea(new Dimension(0,40)));
		containingPane.add(Box.createGlue());
	}
	
	
	/**
	 * The combo is filled by refreshNetworkInterfaces before its action is set, so the items and
	 * selection added during that first fill reach no action.
	 */
	private void createNetworkInterfacesPanel()
	{
		networkInterfacePane = new JPanel();
		networkInterfacePane.setLayout(new BoxLayout(networkInterfacePane, BoxLayout.PAGE_AXIS));
		networkInterfacesCombobox = new JComboBox();
		networkInterfacesCombobox.setPreferredSize(new Dimension(200, 30));
		refreshButton = new JButton("Refresh Interfaces List");
		refreshButton.setPreferredSize(new Dimension(200, 30));
		refreshNetworkIntfAction = new RefreshNetworkInterfacesAction("Refresh Interfaces List");
		refreshButton.setAction(refreshNetworkIntfAction);
		networkInterfacePane.setOpaque(false);
		networkInterfacePane.add(networkInterfacesCombobox);
		networkInterfacePane.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		networkInterfacePane.add(refreshButton);
		// Leaves 130 pixels of empty space under the refresh button inside the titled border.
		networkInterfacePane.add(Box.createRigidArea(new Dimension(0,130)));
		networkInterfacesBorder = new TitledBorder("Network Interfaces");		
		networkInterfacesBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		// The titled border is outermost, with 10 pixels of padding between it and the contents.
		networkInterfacePane.setBorder(new CompoundBorder(networkInterfacesBorder, new EmptyBorder(10, 10, 10, 10)));
		refreshNetworkInterfaces();
		networkInterfacesCombobox.setAction(new NetwrokInterfacesPickupAction());
	}

	/**
	 * Rebuilds the combo from the system's interfaces and selects the one whose device name
	 * matches the stored init.networkInterface. For example, with a stored value of eth0 and
	 * interfaces lo and eth0, the items are the default entry, lo and eth0, with eth0 selected.
	 * With no match the default entry stays selected, and if several match, the last one wins.
	 */
	private void refreshNetworkInterfaces()
	{
		Enumeration interfaces;
		String interfaceName;
		try
		{
			interfaceName = PropertiesBean.getProperty("init.networkInterface");
		}
		catch ( NoSuchPropertyException e )
		{
			// A missing property is compared as the name default, so an interface with that device
			// name would be selected.
			interfaceName = "default";
		}
		// Clearing first keeps a refresh from adding the same interfaces twice.
		networkInterfacesCombobox.removeAllItems();
		// The default entry is always first and is selected unless a later match replaces it.
		networkInterfacesCombobox.addItem(MeasureableNetworkInterface.getDefultNetworkInterface());
		networkInterfacesCombobox.setSelectedItem(MeasureableNetworkInterface.getDefultNetworkInterface());
		try
		{
			interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements())
			{
				NetworkInterface intf = (NetworkInterface)interfaces.nextElement();
				MeasureableNetworkInterface item = new MeasureableNetworkInterface(intf);
				networkInterfacesCombobox.addItem(item);
				if (item.getDeviceName().equals(interfaceName))
					networkInterfacesCombobox.setSelectedItem(item);						
			}
		}
		catch ( SocketException e )
		{
			// The default entry added above remains the only item in this case.
			Loggers.getLogger().warning("Could not Discover Network interfaces. Using default settings.");
		}
	}

	/**
	 * Builds the checkbox column. The debug and splash boxes get a CheckBoxesAction, while the
	 * automatic update box has no listener, so its state only matters when propertiesChanged or
	 * apply read it.
	 */
	private void createCheckBoxesPane(CheckboxMenuItem debugItem, CheckboxMenuItem splashItem) {
		checkBoxesVerticalBox = Box.createVerticalBox();
		checkBoxesHorizontalBox = Box.createHorizontalBox();
		debugCheckBox = new JCheckBox();
		startupCheckBox = new JCheckBox(startupText);
		// The user cannot change this box; its state comes only from init and is compared and
		// written back like the others.
		startupCheckBox.setEnabled(false);
		splashCheckBox = new JCheckBox();
		automaticUpdateCheckBox = new JCheckBox();
		debugAction = new CheckBoxesAction(debugCheckBox, debugItem);
		splashAction = new CheckBoxesAction(splashCheckBox, splashItem);
		enableSkins = new JCheckBox();
		enableSkins.setBackground(PropertiesFrame.FRAME_BACKGROUND);
		enableSkins.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {				
				// The skin combo is usable only while skins are enabled.
				skinsEnabled = enableSkins.isSelected();
				skins.setEnabled(skinsEnabled);
				// Returning the box to its stored state clears its flag, so propertiesChanged
				// stops counting this setting; a restart stays required for a changed skin choice.
				if (skinsEnabled != enableSkinsCurrentState) {
					restartRequired = true;
					skinsStateChanged = true;
				} else {
					restartRequired = skinChoiceChanged;
					skinsStateChanged = false;
				}
			}
		});
		enableSkins.setText(enableSkinsLabel);
		
		try {
			// The listener is added after this initial selection, so loading the stored skin fires
			// no event and does not mark a change. A missing skinName leaves no skin selected. If
			// the enable state lookup throws, it is not applied and enableSkinsCurrentState stays
			// false.
			skins.setSelectedItem(currentlySelectedSkin);
			skins.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					// Indices of the combo and skinNames line up because the combo was built from
					// skinNames. When skinName was missing, currentlySelectedSkin is null and
					// every selection counts as a change.
					if (!skinNames[skins.getSelectedIndex()].equals(currentlySelectedSkin)) {
						restartRequired = true;
						skinChoiceChanged = true;
					} else {
						restartRequired = skinsStateChanged;
						skinChoiceChanged = false;
					}
				}
			});
			// parseBoolean gives true only for true in any letter case, so any other value reads
			// as false.
			enableSkinsCurrentState = Boolean.parseBoolean(PropertiesBean.getProperty("state.enableSkin"));
			skinsEnabled = enableSkinsCurrentState;
			enableSkins.setSelected(enableSkinsCurrentState);
		} catch (NoSuchPropertyException nspe) {
			nspe.printStackTrace();
		}
		skins.setPreferredSize(new Dimension(50,25));
		
		// These texts are set only after CheckBoxesAction has made itself the button's action,
		// because setAction takes the button text from the action, and this action has no name.
		debugCheckBox.setText(debugText);
		splashCheckBox.setText(splashText);
		automaticUpdateCheckBox.setText(automaticUpdateLabel);

		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(debugCheckBox);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(automaticUpdateCheckBox);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(startupCheckBox);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(splashCheckBox);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(enableSkins);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		checkBoxesVerticalBox.add(new JLabel(skinsLable));
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		// Matches the combo's enabled state to the stored skins setting when the page is first
		// built.
		if (!enableSkins.isSelected())
			skins.setEnabled(false);
		checkBoxesVerticalBox.add(skins, 1.0f);
		checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		// The horizontal glue keeps the column at the left edge of its box.
		checkBoxesHorizontalBox.add(checkBoxesVerticalBox);
		checkBoxesHorizontalBox.add(Box.createHorizontalGlue());
	}

	/**
	 * Panels and checkboxes are made transparent so the frame background shows through, while the
	 * title label stays opaque with its own colors; the skins checkbox got the frame background in
	 * createCheckBoxesPane instead.
	 */
	private void setColors()
	{
		setOpaque(false);
		titleLabel.setOpaque(true);
		containingPane.setOpaque(false);
		checkBoxesVerticalBox.setOpaque(false);
		debugCheckBox.setOpaque(false);
		startupCheckBox.setOpaque(false);
		splashCheckBox.setOpaque(false);	
		automaticUpdateCheckBox.setOpaque(false);	
		titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
		titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
	}
	
	/**
	 * The titled border goes on the horizontal box, so it frames the whole checkbox column.
	 */
	private void setBorders()
	{
		titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
		titleLabel.setBorder(titleBorder);
		checkBoxesPaneBorder = BorderFactory.createTitledBorder(NAME);
		checkBoxesPaneBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		checkBoxesHorizontalBox.setBorder(checkBoxesPaneBorder);
	}
	
	/**
	 * BoxLayout lines up children by alignmentX, so giving each the same left value keeps their
	 * left edges level.
	 */
	private void setAlignment()
	{
		debugCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		startupCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		splashCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		automaticUpdateCheckBox.setAlignmentX(LEFT_ALIGNMENT);
		skins.setAlignmentX(LEFT_ALIGNMENT);
	}
	
	/**
	 * Loads stored values into the checkboxes. When a property is missing or rejected by
	 * isValidValue, the defaults are true for automatic update and splash and false for debug;
	 * other values read as true only for true in any letter case. setSelected fires no action
	 * event, so these states are not copied to the menu items here.
	 */
	void init()
	{
	    boolean automaticUpdate;
		try
		{
			String autoUpdateTxt = PropertiesBean.getProperty("init.policies.automaticUpdate");
			if (PropertiesBean.isValidValue(autoUpdateTxt))
				automaticUpdate = Boolean.valueOf(autoUpdateTxt).booleanValue();
			else
				automaticUpdate = true;
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			automaticUpdate = true;
		}
		automaticUpdateCheckBox.setSelected(automaticUpdate);

	    boolean show;
		try
		{
			String showTxt = PropertiesBean.getProperty("init.policies.gui.showSplash");
			if (PropertiesBean.isValidValue(showTxt))
				show = Boolean.valueOf(showTxt).booleanValue();
			else
				show = true;
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			show = true;
		}
		splashCheckBox.setSelected(show);
		
		boolean debug;
		try
		{
			String debugTxt = PropertiesBean.getProperty("state.debug");
			System.out.println("SettingsPane " + debugTxt);
			if (PropertiesBean.isValidValue(debugTxt))
				debug = Boolean.valueOf(debugTxt).booleanValue();
			else
				debug = false;
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			debug = false;
		}
		debugCheckBox.setSelected(debug);

		boolean startup;
		try
		{
			// No isValidValue check here, so any value other than true in any letter case gives
			// false.
			startup = Boolean.valueOf(PropertiesBean.getProperty("init.policies.startup")).booleanValue();
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			startup = false;
		}
		startupCheckBox.setSelected(startup);
		
		boolean autoupdate;
		try
		{
			// This read runs after the one at the top and sets the same checkbox, so it decides
			// the final state; a missing property gives true here too.
			autoupdate = Boolean.valueOf(PropertiesBean.getProperty("init.policies.automaticUpdate")).booleanValue();
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			autoupdate = true;
		}
		automaticUpdateCheckBox.setSelected(autoupdate);
		
	}

	/**
	 * Always returns an empty string; the pane has no text fields whose input could be checked.
	 */
	String checkFieldValidity()
	{
		return "";
	}
	
	/**
	 * Checks whether the properties on this Pane have changed.
	 */
	boolean propertiesChanged()
	{
        String defaultNetworkInterface;
		String debug = "";
		String startup = "";
		String splash = "";
		String autoupdate = "";
		defaultNetworkInterface = "";
		
		try
		{
			debug = PropertiesBean.getProperty("state.debug");
			startup = PropertiesBean.getProperty("init.policies.startup");
			splash = PropertiesBean.getProperty("init.policies.gui.showSplash");
			autoupdate = PropertiesBean.getProperty("init.policies.automaticUpdate");
			defaultNetworkInterface = PropertiesBean.getProperty("init.networkInterface");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.toString());
			return true;
		}
			
		// debugAction.getState reads debugCheckBox, so both checkboxes are compared the same way.
		if (!debug.equals(Boolean.toString(debugAction.getState())))
		{
			return true;
		}
		else if (!startup.equals(Boolean.toString(startupCheckBox.isSelected())))
		{
			return true;
		}
		else if (!splash.equals(Boolean.toString(splashAction.getState())))
		{
			return true;
		}
		else if (!autoupdate.equals(Boolean.toString(automaticUpdateCheckBox.isSelected())))
		{
			return true;
		}
		else if ( !defaultNetworkInterface.equals(((MeasureableNetworkInterface)networkInterfacesCombobox.getSelectedItem()).getDeviceName()))
			return true;
		else if (skinsStateChanged) {			
			return true;
		} else if (skinChoiceChanged) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Returns whether a restart of DiMeS is required.
	 * @return True if restart required; False otherwise
	 */
	public static boolean restartRequired() {
		return restartRequired;
	}
	
	
	/**
	 * Saves the changed properties and collects success and failure messages.
	 */
	void apply(Vector succMsgs, Vector failMsgs)
	{
		// Try to change the properties and log error if not possible.
		String debug = Boolean.toString(debugAction.getState());
		// All values are read from the widgets before any property is written.
		String splash = Boolean.toString(splashAction.getState());
		String startup = Boolean.toString(startupCheckBox.isSelected());
		String autoupdate = Boolean.toString(automaticUpdateCheckBox.isSelected());
		String defaultNetworkInterface = ((MeasureableNetworkInterface)networkInterfacesCombobox.getSelectedItem()).getDeviceName(); 
		
		try
		{
			if (!debug.equals(PropertiesBean.getProperty("state.debug")))
			{
				PropertiesBean.setProperty("state.debug", debug);
				succMsgs.add(Messages.getChangeSuccessMsg(debugText, debug));
			}
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(debugText, debug, e.toString()));
		}
		try
		{
			if (!splash.equals(PropertiesBean.getProperty("init.policies.gui.showSplash")))
			{
				PropertiesBean.setProperty("init.policies.gui.showSplash", splash);
				succMsgs.add(Messages.getChangeSuccessMsg(splashText, splash));
			}
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(splashText, splash, e.toString()));
		}
		try
		{
			if (!startup.equals(PropertiesBean.getProperty("init.policies.startup")))
			{
				PropertiesBean.setProperty("init.policies.startup", startup);
				succMsgs.add(Messages.getChangeSuccessMsg(startupText, startup));
			}
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(startupText, startup, e.toString()));
		}
		try
		{
			if (!autoupdate.equals(PropertiesBean.getProperty("init.policies.automaticUpdate")))
			{
				PropertiesBean.setProperty("init.policies.automaticUpdate", autoupdate);
				succMsgs.add(Messages.getChangeSuccessMsg(automaticUpdateLabel, autoupdate));
			}
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(automaticUpdateLabel, autoupdate, e.toString()));
		}
		try
		{
			if (!defaultNetworkInterface.equals(PropertiesBean.getProperty("init.networkInterface")))
			{
				PropertiesBean.setProperty("init.networkInterface", defaultNetworkInterface);
				succMsgs.add(Messages.getChangeSuccessMsg(defaultNetworkInterfaceLabel, defaultNetworkInterface));
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(defaultNetworkInterfaceLabel, defaultNetworkInterface, e.toString()));
		}
		// Both skin writes share one try, so if saving the enable state fails, the skin choice is
		// not saved either and both flags keep their values.
		try { 
			// Once saved, the stored state is the applied one, so propertiesChanged stops
			// counting it.
			if (skinsStateChanged) {
				PropertiesBean.setProperty("state.enableSkin", Boolean.toString(skinsEnabled));
				enableSkinsCurrentState = skinsEnabled;
				skinsStateChanged = false;
			}
			if (skinChoiceChanged) {
				// For example, choosing index 2 writes skinName Aqua and skinFile
				// aquathemepack.zip, looked up through skinKeys.
				PropertiesBean.setProperty("skinName", skinNames[skins.getSelectedIndex()]);
				PropertiesBean.setProperty("skinFile", skinKeys.get(skinNames[skins.getSelectedIndex()]));
				currentlySelectedSkin = skinNames[skins.getSelectedIndex()];
				skinChoiceChanged = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(skinsLable, skins.getSelectedItem(), e.toString()));
		}
		
	}

	/**
	 * Reports whether the automatic update box differs from the stored value, and if so copies the
	 * new text into updateDetails.autoUpdate; nothing is written to the properties. A missing
	 * property is logged and gives false, leaving updateDetails unchanged.
	 */
	boolean getAutoChangedProperty(UpdateDetailsStatus updateDetails)
	{
		boolean changed = false;
		String autoupdate = Boolean.toString(automaticUpdateCheckBox.isSelected());
		try
		{
			if (!autoupdate.equals(PropertiesBean.getProperty("init.policies.automaticUpdate")))
			{
				changed = true;
				updateDetails.autoUpdate = autoupdate; 
			}
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		return changed;
	}

	/**
	 * Changes the debug mode through the controller.
	 * 
	 * @param debug
	 *            a flag with the debug, if true set, if false not set.
	 */
	private void debugMode(boolean debug) {
		controller.debugMode(debug);
	}
	
	/**
	 * Ties a settings checkbox to a CheckboxMenuItem. A null menu item is allowed; then only the
	 * checkbox is used. A CheckboxMenuItem reports its toggles as item events only.
	 */
	private class CheckBoxesAction extends AbstractAction implements ActionListener, ItemListener
	{
		/**
		 * The checkbox is the source of truth for getState, which propertiesChanged and apply
		 * read.
		 */
		private final JCheckBox checkBox;
		private final CheckboxMenuItem checkableMenuItem;
		/**
		 * Installing itself as the checkbox's action routes clicks on the box to actionPerformed.
		 */
		public CheckBoxesAction(JCheckBox theCheckBox, CheckboxMenuItem theCheckableMenuItem)
		{
			checkBox = theCheckBox;
			checkableMenuItem = theCheckableMenuItem;
			checkBox.setAction(this);
			if ( checkableMenuItem != null )
			{
				checkableMenuItem.addItemListener(this);
			}
		}
		
		public boolean getState()
		{
			return checkBox.isSelected();
		}
		
		/**
		 * A click on the checkbox only updates the menu item; the property itself is written later
		 * by apply.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Properties checkBox was operated.
			if ( e.getSource().equals(checkBox) )
			{
				// Mirrors the checkbox state onto the menu item; toggles of the menu item itself
				// come to itemStateChanged.
				if ( checkableMenuItem != null )
					checkableMenuItem.setState(checkBox.isSelected());
			}
		}

		/**
		 * The item event is wrapped in an ActionEvent that carries the menu item's action command,
		 * so menuItemSelected can choose the property by command. checkableMenuItem is not null
		 * here, because the listener is only added when it exists.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			menuItemSelected(new ActionEvent(e.getSource(), e.getID(), checkableMenuItem.getActionCommand()));
		}

		/**
		 * Menu item was selected to show/hide the splash screen, enable/disable debug mode
		 * or enable/disable automatic update.
		 */
		public void menuItemSelected(ActionEvent e)
		{
			try
			{
				if ( e.getSource().equals(checkableMenuItem) )
				{
					boolean state = checkableMenuItem.getState();
					// setSelected fires no action event, so actionPerformed does not send the
					// state back to the menu item.
					checkBox.setSelected(state);
					if (e.getActionCommand().equals("showSplash"))
					{
						PropertiesBean.setProperty("init.policies.gui.showSplash", Boolean.toString(state));
					}
					else 
					if (e.getActionCommand().equals("debugMode"))
					{
						PropertiesBean.setProperty("state.debug", Boolean.toString(state));
						// Runs after the property write, and only for the debug command.
						debugMode(state);
					}
					else 
					if (e.getActionCommand().equals("autoUpdate"))
					{
						PropertiesBean.setProperty("init.policies.automaticUpdate", Boolean.toString(state));
					}
				}
			}
			catch (IOException e1)
			{
				logger.warning(e1.toString());
			}
		}
	}
	
	
	/**
	 * A refresh rebuilds the list and reselects the stored interface, so an interface picked but
	 * not yet applied is lost.
	 */
	private class RefreshNetworkInterfacesAction extends AbstractAction
	{
	  public RefreshNetworkInterfacesAction(String actionText)
	  {
	    super(actionText);
	  }
	  
	  public void actionPerformed(ActionEvent event)
	  {
	  	refreshNetworkInterfaces();
	  }
	}
	
	private class NetwrokInterfacesPickupAction extends AbstractAction
	{
	  public NetwrokInterfacesPickupAction()
	  {
	    
	  }
	  
	  public void actionPerformed(ActionEvent event)
	  {
	  	JComboBox selectedCombo = (JComboBox)event.getSource();
	  	MeasureableNetworkInterface selectedInterface = (MeasureableNetworkInterface)selectedCombo.getSelectedItem();
	  }
	}
}
