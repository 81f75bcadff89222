/*
 * Builds a properties panel for the user name, agent name, email and country, fills it from
 * PropertiesBean and compares it back against the stored values. create() must run once before any
 * other call, since it makes the logger and every widget the later methods read; init() then loads
 * the stored values into the widgets. checkFieldValidity, propertiesChanged and
 * getChangedProperties all read the widgets through the trimmed getters at the bottom, so stored
 * values are compared against trimmed input. getChangedProperties writes only the differing fields
 * into a caller-supplied UpdateDetailsStatus.
 */
package dimes.gui.properties;

import dimes.gui.registration.RegistrationFrame;
import dimes.gui.util.SpringUtilities;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Keeps its widgets in fields so init and the comparison methods can reach them after create() has
 * built them.
 */
public class GeneralPane
        extends JPanel
{

	private Logger logger;
	/**
	 * Package-visible name for this pane; it matches the title label's text.
	 */
	final static String NAME = "General";
	private BorderLayout layout;
	private final JLabel titleLabel = new JLabel("General");
	private JPanel containingPane;
	private JPanel namesPane;
	private final JLabel userNameLabel = new JLabel("User Name");
	private final JLabel agentNameLabel = new JLabel("Agent Name");
	private JTextField userNameField;
	private JTextField agentNameField;
	private JPanel detailsPane;
	private final JLabel emailLabel = new JLabel("Email");
	private final JLabel countryLabel = new JLabel("Country");
	private JTextField emailField;
	private JComboBox countryField;
	private GridLayout containingPaneLayout;
	private SpringLayout namesLayout;
	private SpringLayout detailsLayout;
	private SoftBevelBorder titleBorder;
	private TitledBorder namesBorder;
	private TitledBorder detailsBorder;


	/**
	 * Order matters: the logger comes first because createPanels reaches getCountries, which logs
	 * on failure, and setColors, setBorders and setAlignment come after createPanels because they
	 * dereference the panes and fields it creates.
	 */
	void create()
	{
		logger = Loggers.getLogger(getClass());
		layout = new BorderLayout();
		setLayout(layout);
		createTitle();
		createPanels();
		// BorderLayout keeps the title across the top and gives the remaining space to the two
		// stacked panes.
		add(titleLabel, BorderLayout.NORTH);
		add(containingPane, BorderLayout.CENTER);
		setColors();
		setBorders();
		setAlignment();
	}

	private void createTitle()
	{
		titleLabel.setFont(PropertiesFrame.TITLE_FONT);
	}

	private void createPanels()
	{
		containingPane = new JPanel();
		// Two rows and one column, so the names pane and the details pane each get half the
		// height, in the order they are added below.
		containingPaneLayout = new GridLayout(2, 1);
		containingPane.setLayout(containingPaneLayout);
		createNamesPane();
		createDetailsPane();
		containingPane.add(namesPane);
		containingPane.add(detailsPane);
	}

	private void createNamesPane()
	{
		namesPane = new JPanel();
		namesLayout = new SpringLayout();
		namesPane.setLayout(namesLayout);
		userNameField = new JTextField();
		userNameField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		userNameField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		userNameLabel.setLabelFor(userNameField);
		agentNameField = new JTextField();
		agentNameField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		agentNameField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		agentNameLabel.setLabelFor(agentNameField);
		namesPane.add(userNameLabel);
		namesPane.add(userNameField);
		namesPane.add(agentNameLabel);
		namesPane.add(agentNameField);
		// The components were added label, field, label, field, so the 2-by-2 grid puts each label
		// beside its field; the 25s offset the grid from the pane's edge and the 20s are the gaps
		// between cells.
		SpringUtilities.makeCompactGrid(namesPane, 2, 2, 25, 25, 20, 20);
	}

	private void createDetailsPane()
	{
		detailsPane = new JPanel();
		detailsLayout = new SpringLayout();
		detailsPane.setLayout(detailsLayout);
		emailField = new JTextField();
		emailField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		emailField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		emailLabel.setLabelFor(emailField);
		// The items come from getCountries once, at creation; an empty array leaves the box with
		// no items and so no selection, which the country checks below depend on.
		countryField = new JComboBox(getCountries());
		countryField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		countryField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		countryLabel.setLabelFor(countryField);
		detailsPane.add(emailLabel);
		detailsPane.add(emailField);
		detailsPane.add(countryLabel);
		detailsPane.add(countryField);
		// Same grid as the names pane, but with a horizontal gap of 45 instead of 20.
		SpringUtilities.makeCompactGrid(detailsPane, 2, 2, 25, 25, 45, 20);
	}

	private void setColors()
	{
		// The panel and its inner panes are transparent so what lies behind them shows; only the
		// title label paints its own background.
		setOpaque(false);
		titleLabel.setOpaque(true);
		containingPane.setOpaque(false);
		namesPane.setOpaque(false);
		detailsPane.setOpaque(false);
		titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
		titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
		userNameField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
		agentNameField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
		userNameField.setForeground(PropertiesFrame.TEXT_FOREGROUND);
		agentNameField.setForeground(PropertiesFrame.TEXT_FOREGROUND);
		emailField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
		// The colors go on the editor component the combo box supplies, so text shown through it
		// uses the same colors as the text fields.
		JComponent comboEditor = (JComponent) countryField.getEditor().getEditorComponent();
		comboEditor.setBackground(PropertiesFrame.TEXT_BACKGROUND);
		comboEditor.setForeground(PropertiesFrame.TEXT_FOREGROUND);
		emailField.setForeground(PropertiesFrame.TEXT_FOREGROUND);
	}

	private void setBorders()
	{
		titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
		titleLabel.setBorder(titleBorder);
		namesBorder = new TitledBorder("Names");
		namesBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		namesPane.setBorder(namesBorder);
		detailsBorder = new TitledBorder("Details");
		detailsBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		detailsPane.setBorder(detailsBorder);
	}

	private void setAlignment()
	{
		namesPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		detailsPane.setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * Returns an empty array when the countryFile property is not a valid value or when reading
	 * the list throws, so the combo box can still be built; the error is logged at fine level and
	 * printed.
	 */
	private Object[] getCountries()
	{
		Object[] countries = new Object[0];
		try
		{
			String countriesFile = PropertiesBean.getProperty("countryFile");
			if (PropertiesBean.isValidValue(countriesFile))
				countries = RegistrationFrame.getListFromXml(countriesFile);
		}
		catch (Exception e1)
		{
			logger.fine(e1.toString());
			e1.printStackTrace();
		}
		return countries;
	}

	/**
	 * Each stored property goes into its widget, with "" used when the property is missing or
	 * fails isValidValue; the country read catches every Exception, the others only
	 * NoSuchPropertyException.
	 */
	void init()
	{
// init user-name
		String username = "";
		try
		{
			String aUsername = PropertiesBean.getProperty("userName");
			if (PropertiesBean.isValidValue(aUsername))
				username = aUsername;
		}
		catch (NoSuchPropertyException e1)
		{
			logger.fine(e1.toString());
		}
		userNameField.setText(username);
// init agent-name
		String agentname = "";
		try
		{
			String anAgentname = PropertiesBean.getProperty("agentName");
			if (PropertiesBean.isValidValue(anAgentname))
				agentname = anAgentname;
		}
		catch (NoSuchPropertyException e1)
		{
			logger.fine(e1.toString());
		}
		agentNameField.setText(agentname);
// init email
		String email = "";
		try
		{
			String anEmail = PropertiesBean.getProperty("email");
			if (PropertiesBean.isValidValue(anEmail))
				email = anEmail;
		}
		catch (NoSuchPropertyException e1)
		{
			logger.fine(e1.toString());
		}
		emailField.setText(email);
// init country
		String country = "";
		try
		{
			String aCountry = PropertiesBean.getProperty("country");
			if (PropertiesBean.isValidValue(aCountry))
				country = aCountry;
		}
		catch (Exception e1)
		{
			logger.fine(e1.toString());
			e1.printStackTrace();
		}
		// The combo box is never made editable, so a country not in its list, including "", leaves
		// the current selection unchanged.
		countryField.setSelectedItem(country);
	}

	/**
	 * Returns the message to show, or "" when the input passes. The names are trimmed first, so a
	 * name of only spaces counts as missing.
	 */
	String checkFieldValidity()
	{
		String
			username = userNameField.getText().trim(),
			agentname = agentNameField.getText().trim();
		// Checks run user name before agent name and emptiness before validity, so only the first
		// problem is returned; an empty user name with a bad agent name gives "Username is
		// required.".
		if (username.length() == 0)
			return "Username is required.";
		if (!PropertiesBean.isValidValue(username))
			return username+" is not a valid username.";
		if (agentname.length() == 0)
			return "Agent name is required.";
		if (!PropertiesBean.isValidValue(agentname))
			return agentname+" is not a valid agent name.";
		return "";
	}

	/**
	 * Returns at the first field that differs from its stored property, both trimmed as
	 * getChangedProperties stores them. A property that cannot be read counts as "", so any
	 * non-empty field then reports a change.
	 */
	boolean propertiesChanged()
	{
		// Unlike init, a value that was read is compared as it is, without isValidValue, and a
		// failed read is logged as a warning rather than at fine level.
		String username = "", agentname = "", country = "", email = "";
// check user-name
		try
		{
			username = PropertiesBean.getProperty("userName");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (!username.equals(getUserName()))
			return true;
// check agent-name
		try
		{
			agentname = PropertiesBean.getProperty("agentName");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (!agentname.equals(getAgentName()))
			return true;
// check country
		try
		{
			country = PropertiesBean.getProperty("country");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		// With an empty country list there is no selection, and the stored country stays.
		if (getCountry() != null && !country.equals(getCountry()))
			return true;
// check email
		try
		{
			email = PropertiesBean.getProperty("email");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (!email.equals(getEmail()))
			return true;
		return false;
	}

	/**
	 * Puts each field that differs from its stored property into updateDetails and returns whether
	 * any did. Fields that match leave their entry in updateDetails untouched, and so does a country
	 * list with no selection. Values are trimmed before comparing and storing.
	 */
	boolean getChangedProperties(UpdateDetailsStatus updateDetails)
	{
		boolean changed = false;
		String username = "", agentname = "", country = "", email = "";
		// The widgets are read once up front, so each comparison and the value stored in
		// updateDetails use the same trimmed string.
		String selectedUsername = getUserName();
		String selectedAgentname = getAgentName();
		String selectedCountry = getCountry();
		String selectedEmail = getEmail();
// check user-name
		try
		{
			username = PropertiesBean.getProperty("userName");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		// Example: a stored "user1" and a field holding " user1 " trim to equal strings, so
		// nothing is stored; a field holding "user2" sets updateDetails.userName to "user2".
		if (!username.equals(selectedUsername))
		{
			changed = true;
			updateDetails.userName = selectedUsername;
		}
// check agent-name
		try
		{
			agentname = PropertiesBean.getProperty("agentName");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (!agentname.equals(selectedAgentname))
		{
			changed = true;
			updateDetails.agentName = selectedAgentname;
		}
// check country
		try
		{
			country = PropertiesBean.getProperty("country");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (selectedCountry != null && !country.equals(selectedCountry))
		{
			changed = true;
			updateDetails.country = selectedCountry;
		}
// check email
		try
		{
			email = PropertiesBean.getProperty("email");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		if (!email.equals(selectedEmail))
		{
			changed = true;
			updateDetails.email = selectedEmail;
		}
		// True if any of the four branches wrote into updateDetails.
		return changed;
	}

	String getUserName() { return userNameField.getText().trim(); }
	String getAgentName() { return agentNameField.getText().trim(); }
	/**
	 * Returns null, not "", when the box has no selection, as happens with an empty country list;
	 * the selected item is cast to String before trimming.
	 */
	String getCountry() { return countryField.getSelectedItem() == null ? null : ((String) countryField.getSelectedItem()).trim(); }
	String getEmail() { return emailField.getText().trim(); }
}
