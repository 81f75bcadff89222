/*
 * Builds a properties panel for choosing a group to create or join, shows whether the user owns or
 * belongs to the stored group, and turns the choice into a group action and name. create() must
 * run first, since it makes the logger, the GroupGetter and the widgets; init() then refills the
 * editable combo box from GroupGetter, selects the stored group and sets the status label. The
 * radio buttons decide the action string and the combo box supplies the name; propertiesChanged
 * and getChangedProperties compare that name with the stored group property.
 */
package dimes.gui.properties;

import dimes.gui.util.GroupGetter;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.ResourceManager;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

public class GroupsPane
        extends JPanel
{

	private Logger logger;
	private GroupGetter groupGetter;
	final static String NAME = "Groups";
	private BorderLayout layout;
	private final JLabel titleLabel = new JLabel("Groups");
	private JPanel containingPane;
	private JPanel groupPane;
	private Box groupJoinBox;
	private Box groupButtonsBox;
	private ButtonGroup groupButtons;
	private JRadioButton createGroupButton;
	private final String createGroupText = "Create Group";
	private JRadioButton joinGroupButton;
	private final String joinGroupText = "Join Group";
	private JComboBox groupField;
	private Box groupOwnerBox;
	private JCheckBox groupOwnerCheckBox;
	private ImageIcon groupOwnerIcon;
	private ImageIcon groupMemberIcon;
	private final String groupOwnerText = "Group Owner";
	private final String groupMemberText = "Group Member";
	private JLabel groupOwnerLabel;
	private JLabel groupMemberLabel;
	private JLabel groupNonMemberLabel;
	private JLabel groupStatusLabel;
	private BoxLayout containingPaneLayout;
	private BoxLayout groupPaneLayout;
	private SoftBevelBorder titleBorder;
	private TitledBorder groupBorder;


	/**
	 * Integer codes passed to setGroupStatus; any value other than MEMBER or OWNER shows the empty
	 * label, just as NOP does.
	 */
	static class GroupStatus
	{
		final static int NOP = 0,
		                 MEMBER = 1, OWNER = 2;

		GroupStatus() { super(); }
	}

	/**
	 * String values that getGroupAction returns and getChangedProperties writes to
	 * updateDetails.groupAction.
	 */
	static class GroupAction
	{
		static final String NOP = "nop",
		                    CREATE = "create", JOIN = "join", DELETE = "delete";
		GroupAction() { super(); }
	}


	/**
	 * The GroupGetter made here is reused by init each time it refills the group list;
	 * createPanels must run before setColors, setAlignment and setBorders, which touch the boxes
	 * and buttons it makes.
	 */
	void create()
	{
		logger = Loggers.getLogger(getClass());
		groupGetter = new GroupGetter();
		layout = new BorderLayout();
		setLayout(layout);
		createTitle();
		createPanels();
		add(titleLabel, BorderLayout.NORTH);
		add(containingPane, BorderLayout.CENTER);
		setColors();
		setAlignment();
		setBorders();
	}

	private void createTitle()
	{
		titleLabel.setFont(PropertiesFrame.TITLE_FONT);
	}

	private void createPanels()
	{
		containingPane = new JPanel();
		containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
		containingPane.setLayout(containingPaneLayout);
		createGroupPane();
		containingPane.add(groupPane);
		// Glue below the group pane takes the spare height, keeping the group pane at the top.
		containingPane.add(Box.createGlue());
	}

	private void createGroupPane()
	{
		groupPane = new JPanel();
		groupPaneLayout = new BoxLayout(groupPane, BoxLayout.Y_AXIS);
		groupPane.setLayout(groupPaneLayout);
		createGroupJoinBox();
		createGroupOwnerBox();
		groupPane.add(groupJoinBox);
		groupPane.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		groupPane.add(groupOwnerBox);
	}

	private void createGroupJoinBox()
	{
		groupJoinBox = Box.createHorizontalBox();
		groupButtonsBox = Box.createVerticalBox();
		createGroupButton = new JRadioButton(createGroupText);
		// Create starts selected; putting both buttons in one ButtonGroup lets only one be
		// selected at a time.
		createGroupButton.setSelected(true);
		joinGroupButton = new JRadioButton(joinGroupText);
		groupButtons = new ButtonGroup();
		groupButtons.add(createGroupButton);
		groupButtons.add(joinGroupButton);
		groupButtonsBox.add(createGroupButton);
		groupButtonsBox.add(joinGroupButton);
		groupField = new JComboBox();
		// Editable, so a group name missing from the fetched list can be typed in.
		groupField.setEditable(true);
		groupField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		groupField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
		groupJoinBox.add(groupButtonsBox);
		groupJoinBox.add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
		groupJoinBox.add(groupField);
		groupJoinBox.add(Box.createHorizontalGlue());
	}

	private void createGroupOwnerBox()
	{
		groupOwnerBox = Box.createHorizontalBox();
		// Both icons are loaded through ResourceManager's class loader from the resource paths it
		// names.
		groupOwnerIcon = new ImageIcon(ResourceManager.class.getClassLoader().
												  getResource(ResourceManager.HAND_GIF_RSRC));
		groupMemberIcon = new ImageIcon(ResourceManager.class.getClassLoader().
												  getResource(ResourceManager.PACMAN_GIF_RSRC));
		groupOwnerLabel = new JLabel(groupOwnerText, groupOwnerIcon, JLabel.LEFT);
		groupMemberLabel = new JLabel(groupMemberText, groupMemberIcon, JLabel.LEFT);
		groupNonMemberLabel = new JLabel();
		// Shows the member label until init sets the real status.
		setGroupStatus(GroupStatus.MEMBER);
	}

	private void setColors()
	{
		setOpaque(false);
		titleLabel.setOpaque(true);
		containingPane.setOpaque(false);
		groupPane.setOpaque(false);
		groupJoinBox.setOpaque(false);
		groupButtonsBox.setOpaque(false);
		createGroupButton.setOpaque(false);
		joinGroupButton.setOpaque(false);
		groupOwnerBox.setOpaque(false);
		titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
		titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
		JComponent comboEditor = (JComponent) groupField.getEditor().getEditorComponent();
		comboEditor.setBackground(PropertiesFrame.TEXT_BACKGROUND);
		comboEditor.setForeground(PropertiesFrame.TEXT_FOREGROUND);
	}

	private void setBorders()
	{
		titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
		titleLabel.setBorder(titleBorder);
		groupBorder = new TitledBorder("Groups");
		groupBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		groupPane.setBorder(groupBorder);
	}

	private void setAlignment()
	{
		groupPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		groupJoinBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		groupOwnerBox.setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * Swaps the visible status label: the box is emptied first so it holds only one label, then
	 * glue pushes that label to the left; groupStatusLabel remembers which one is shown.
	 */
	void setGroupStatus(int groupStatus)
	{
		switch (groupStatus)
		{
			case GroupStatus.MEMBER:
				groupStatusLabel = groupMemberLabel;
				break;
			case GroupStatus.OWNER:
				groupStatusLabel = groupOwnerLabel;
				break;
			default:
				groupStatusLabel = groupNonMemberLabel;
		}
		groupOwnerBox.removeAll();
		groupOwnerBox.add(groupStatusLabel);
		groupOwnerBox.add(Box.createHorizontalGlue());
	}

	void init()
	{
		// Resets the action to create on every init, so an earlier join choice does not carry
		// over.
		createGroupButton.setSelected(true);
// init group
		String theGroup = "";
		try
		{
			String aGroup = PropertiesBean.getProperty("group");
			if (PropertiesBean.isValidValue(aGroup))
				theGroup = aGroup;
		}
		catch (NoSuchPropertyException e1)
		{
			logger.fine(e1.toString());
		}
		Vector groups = getGroups();
		// Old items are removed only when the fetch returned something, so an empty result keeps
		// the previous list.
		if (groups.size() > 0)
			groupField.removeAllItems();
		Object aGroup;
		boolean addedChosen = false;
		for (int i=0; i<groups.size(); i++)
		{
			aGroup = groups.get(i);
			groupField.addItem(aGroup);
			if (aGroup.equals(theGroup))
				addedChosen = true;
		}
		// The stored group is appended when the box lacks it, so it can still be selected. With
		// no stored group, this appends an empty entry.
		if (!addedChosen && ((DefaultComboBoxModel) groupField.getModel()).getIndexOf(theGroup) < 0)
			groupField.addItem(theGroup);
		// Example: fetched groups A and B with stored group C leaves the box holding A, B, C with
		// C selected.
		groupField.setSelectedItem(theGroup);
		int groupStatus = GroupStatus.NOP;
		boolean owner;
		try
		{
			// Only a valid groupOwner value that Boolean.valueOf reads as true, ignoring case,
			// makes the user owner; a missing or invalid value means not owner.
			String ownerTxt = PropertiesBean.getProperty("groupOwner");
			if (PropertiesBean.isValidValue(ownerTxt))
				owner = Boolean.valueOf(ownerTxt).booleanValue();
			else
				owner = false;
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
			owner = false;
		}
		// Owner or member is shown only for a valid, non-empty stored group; otherwise the empty
		// label is shown.
		if (PropertiesBean.isValidValue(theGroup) && !theGroup.equals(""))
			if (owner)
				setGroupStatus(GroupStatus.OWNER);
			else
				setGroupStatus(GroupStatus.MEMBER);
		else
			setGroupStatus(GroupStatus.NOP);
	}

	private Vector getGroups() { return groupGetter.getGroups(); }

	String checkFieldValidity()
	{
		// Validates the trimmed combo box text with isValidValue and returns "" when it passes.
		String groupName = ((String) groupField.getSelectedItem()).trim();
		if (!PropertiesBean.isValidValue(groupName))
			return groupName+" is not a valid group name.";
		return "";
	}

	boolean propertiesChanged()
	{
		String group = "*no-group*";
		try
		{
			group = PropertiesBean.getProperty("group");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
			// A failed read reports no change, so the placeholder default is never compared here.
			return false;
		}
		if (!createGroupButton.isSelected() && !joinGroupButton.isSelected())
			return false;
		// The comparison uses the untrimmed selection: an empty selection never counts as a
		// change, while any differing non-empty one does.
		if (((String) groupField.getSelectedItem()).length() > 0 && !group.equals(groupField.getSelectedItem()))
			return true;
		return false;
	}

	boolean getChangedProperties(UpdateDetailsStatus updateDetails)
	{
		boolean changed = false;
		// On a failed read this placeholder stays, so any non-empty chosen name counts as a
		// change.
		String group = "*no-group*";
		try
		{
			group = PropertiesBean.getProperty("group");
		}
		catch (NoSuchPropertyException e)
		{
			logger.warning(e.getMessage());
		}
		String chosenGroupName = (String) groupField.getSelectedItem();
		String groupAction = getGroupAction();
		if (createGroupButton.isSelected())
			groupAction = GroupAction.CREATE;
		if (joinGroupButton.isSelected())
			groupAction = GroupAction.JOIN;
		// An empty selection changes nothing; a selection of only spaces still differs from the
		// stored group and becomes a delete with that name. Example: stored "g1", chosen "g2" with
		// join selected gives action "join" and name "g2".
		if (!group.equals(chosenGroupName) && !chosenGroupName.equals(""))
		{
			changed = true;
			if (chosenGroupName.trim().length() == 0)
				groupAction = GroupAction.DELETE;
			updateDetails.groupAction = groupAction;
			updateDetails.groupName = chosenGroupName;
		}
		return changed;
	}

	String getGroupAction()
	{
		// Starts from NOP and checks join before create.
		String groupAction = GroupAction.NOP;
		if (joinGroupButton.isSelected())
			groupAction = GroupAction.JOIN;
		else if (createGroupButton.isSelected())
				groupAction = GroupAction.CREATE;
		return groupAction;
	}

	/**
	 * The current combo box text, trimmed.
	 */
	String getGroup() { return ((String) groupField.getSelectedItem()).trim(); }
}
