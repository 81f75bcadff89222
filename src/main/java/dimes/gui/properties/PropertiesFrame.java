/*
 * Builds the agent's properties window: a vertical toolbar of four toggle buttons switches a card
 * layout among the general, groups, network and settings panes, and a bottom row holds Password,
 * OK and Cancel. initProperties reloads every pane from stored values and returns to the General
 * card; it runs at construction, on Cancel, after invalid input and after an update result comes
 * back. OK validates all panes, applies settings and network changes, gathers user, group and
 * auto-update changes into an UpdateDetailsStatus and passes them to the controller with the
 * update monitor dialog. The controller reports back through returnUpdateState, and canHide
 * decides whether closing the monitor also hides this frame.
 */
package dimes.gui.properties;

import dimes.gui.AgentFrame;
import dimes.gui.SystemMenu;
import dimes.gui.registration.UpdateDetailsParentFrame;
import dimes.gui.registration.UpdateMonitorDialog;
import dimes.gui.util.GuiUtils;
import dimes.gui.util.PasswordDialog;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.ResourceManager;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Properties frame class
 * 
 * The DIMES Agent Properties Dialog
 * Includes four tabs, categorising the properties by General, Network, Groups and
 * Settings.
 */
public class PropertiesFrame extends JFrame implements UpdateDetailsParentFrame {

    /**
     * Pane actions that touch agent state are forwarded to this controller, and OK hands it the
     * collected changes.
     */
    private AgentFrame controller = null; // Handles events
    private Logger logger = null;

    /**
     * Passed to the JFrame constructor as the window title.
     */
    private static final String title = "DIMES Agent Properties";

    private JPanel mainPane = null;
    private JPanel cardsPane = null;

    private GeneralPane generalPane = null;
    private GroupsPane groupsPane = null;
    private NetworkPane networkPane = null;
    private SettingsPane settingsPane = null;

    private JToolBar controlToolBar = null; // Change of card buttons
    private JToggleButton generalButton = null;
    private JToggleButton groupsButton = null;
    private JToggleButton networkButton = null;
    private JToggleButton settingsButton = null;
    private ImageIcon generalIcon = null;
    private ImageIcon groupsIcon = null;
    private ImageIcon networkIcon = null;
    private ImageIcon settingsIcon = null;

    /**
     * One instance is shared by all four toggle buttons, so it alone tracks which card is shown.
     */
    private ChangeCardAction changeCardAction = null;

    private Box applyBox = null; // Bottom
    private JButton passwordButton = null;
    private JButton okButton = null;
    private JButton cancelButton = null;

    private PasswordAction pswAction = null;
    private OkAction okAction = null;
    private CancelAction cancelAction = null;

    /**
     * Created once in the constructor and reused for every apply and password change.
     */
    private UpdateMonitorDialog updateDialog = null;
    /**
     * Starts true and is reset to true by Cancel; returnUpdateState sets it false when an update
     * reports errors, and allowExitUpdateFrame hides the frame only while it is true.
     */
    private boolean canHide = true;
    /**
     * Shared password dialog; hasPassword decides whether it shows a current-password field.
     */
    private PasswordDialog pswdDialog = null;

    private BorderLayout thisLayout;
    private BorderLayout mainLayout = null;
    private CardLayout cardsPaneLayout = null;
    private BoxLayout networkLayout = null;
    private Border cardsPaneBorder = null;
    private Border controlBorder = null;
    private Border applyBorder = null;

    // Dimes Property Panel Visual Attributes -----------------------------------------------

    // Background colour of the top of the frame
    public static final Color FRAME_BACKGROUND = new Color(122, 150, 223);
    // Background colour of the text fields
    public static final Color TEXT_BACKGROUND = new Color(255, 255, 225);
    public static final Color TEXT_FOREGROUND = new Color(20, 40, 140);

    public static final Color BORDER_TITLE_FOREGROUND = Color.LIGHT_GRAY;

    // Background color of titles in fieldsets
    public static final Color TITLE_BACKGROUND = new Color(230, 240, 250);
    public static final Color TITLE_FOREGROUND = new Color(20, 40, 140);

    public static final Font TITLE_FONT = new Font("Sans-serif MS", Font.BOLD, 14);

    // Size values -------------------------

    public static final Dimension TEXT_FIELD_DIMENSION = new Dimension(180, 25);

    /**
     * Width 10, height 0: used as a rigid horizontal gap between the OK and Cancel buttons.
     */
    public static final Dimension HORIZONTAL_SEPARATOR_DIMENSION = new Dimension(10, 0);
    public static final Dimension VERTICAL_SEPARATOR_DIMENSION = new Dimension(0, 10);

    public static String RESOURCES_DIR;

    // ---------------------------------------------------------------------------------------

    private class ChangeCardAction extends AbstractAction {

        /**
         * The toggle buttons are not in a ButtonGroup, so this action deselects the previous
         * button itself; currSelected is the button whose card is shown and defaultSelected is
         * where reset returns.
         */
        private JToggleButton defaultSelected;
        private JToggleButton currSelected;

        /**
         * Calls reset at once, so cardsPane and cardsPaneLayout must already exist; initGUI builds
         * the main pane before the toolbar for this reason. The default button has no text yet
         * here, so no card matches and the General card shown by createMainPane stays.
         */
        public ChangeCardAction(JToggleButton aDefaultSelected) {
            defaultSelected = aDefaultSelected;
            reset();
        }

        /**
         * The clicked button's text is used as the card name, so texts must equal the keys used in
         * createMainPane. Example: with Network shown, clicking Groups deselects Network, selects
         * Groups and shows the "Groups" card.
         */
        public void actionPerformed(ActionEvent e) {
            JToggleButton src = (JToggleButton) e.getSource();
            if (currSelected != src)
                currSelected.setSelected(false);
            // A click on the selected tab toggles it off; the shown tab stays selected.
            src.setSelected(true);
            currSelected = src;
            cardsPaneLayout.show(cardsPane, src.getText());
        }

        /**
         * currSelected is null only on the first call from the constructor, hence the null check
         * before deselecting it.
         */
        public void reset() {
            if (currSelected != defaultSelected && currSelected != null)
                currSelected.setSelected(false);
            defaultSelected.setSelected(true);
            currSelected = defaultSelected;
            cardsPaneLayout.show(cardsPane, defaultSelected.getText());
        }

    }

    // -------------------------------------------------------------------------------------------
    // Dialog listeners -------------------------------------------------------------------------

    private class PasswordAction extends AbstractAction {
        public PasswordAction() {
            super("Password");
        }

        /**
         * Centers and shows the shared password dialog; the actual change is applied later through
         * applyPasswordChange.
         */
        public void actionPerformed(ActionEvent event) {
            GuiUtils.centerFrame(pswdDialog);
            pswdDialog.setVisible(true);
        }
    }

    private class OkAction extends AbstractAction {

        /**
         * Handed to the controller as the parent that receives returnUpdateState and
         * allowExitUpdateFrame callbacks.
         */
        PropertiesFrame frame;

        public OkAction(PropertiesFrame aFrame, String text) {
            super(text);
            frame = aFrame;
        }

        /**
         * Runs validation, then the local apply of settings and network changes, then hands
         * remaining work to the controller; the restart notice below is shown after every path
         * except the early return on invalid input.
         */
        public void actionPerformed(ActionEvent e) {

            try {

                // First check if there are invalid values

                String validityMsg = checkFieldValidity();
                // On any invalid field all panes are reloaded, so every pending edit is discarded,
                // not only the invalid ones.
                if (validityMsg != "") {
                    JOptionPane.showMessageDialog(GuiUtils.getMainFrame(), validityMsg, "DIMES Error", JOptionPane.ERROR_MESSAGE);
                    initProperties();
                    return;
                }

                // Property changes

                UpdateDetailsStatus updateDetails = new UpdateDetailsStatus();

                boolean autoUpdateChanged = false;
                // The auto-update change is written into updateDetails so it travels to the
                // controller with the user and group changes.
                autoUpdateChanged = settingsPane.getAutoChangedProperty(updateDetails);

                // Both lists are shared by the settings and network apply calls and later passed
                // to the controller, which shows them in the monitor dialog.
                Vector succMsgs = new Vector();
                Vector failMsgs = new Vector();
                // Change flags are read before any apply call runs.
                boolean settingsChanged = settingsPane.propertiesChanged();
                boolean networkChanged = networkPane.propertiesChanged();
                if (settingsChanged)
                    settingsPane.apply(succMsgs, failMsgs);
                if (networkChanged) {
                    networkPane.apply(succMsgs, failMsgs);
                    // Looks for the info-update interval entry among success messages; the text
                    // must match what networkPane.apply adds, or the controller's coloring time is
                    // not updated.
                    for (int i = 0; i < succMsgs.size(); i++) {
                        String successMessage = (String)succMsgs.get(i);
                        if (successMessage.contains("Time Between Auto Get Info (min)")) {
                            controller.setColoringTime(networkPane.getInfoUpdateSliderValue());
                            break;
                        }
                    }
                }

                boolean generalChanged = false, groupsChanged = false;
                generalChanged = generalPane.getChangedProperties(updateDetails);
                groupsChanged = groupsPane.getChangedProperties(updateDetails);

                // Three cases: user, group or auto-update changes send updateDetails; only
                // settings or network changes send null details so the controller just reports
                // messages; no change at all behaves like Cancel, reloading and hiding.
                if (generalChanged || groupsChanged || autoUpdateChanged) {
                    GuiUtils.centerFrame(updateDialog);
                    updateDialog.setVisible(true);
                    controller.applyDetails(frame, updateDialog, updateDetails, succMsgs, failMsgs);
                } else if (settingsChanged || networkChanged) {
                    GuiUtils.centerFrame(updateDialog);
                    updateDialog.setVisible(true);
                    controller.applyDetails(frame, updateDialog, null, succMsgs, failMsgs);
                } else
                    cancelButton.doClick();

            } catch (Exception ex) {
                // Any exception leaves the frame open and shows only a warning; changes already
                // applied by the panes are not rolled back here.
                String msg = "Property changes could not be applied: " + ex.toString();
                JOptionPane.showMessageDialog(GuiUtils.getMainFrame(), msg, "DIMES Warning", JOptionPane.WARNING_MESSAGE);
            }

            if (SettingsPane.restartRequired())
                JOptionPane.showMessageDialog(null, "Skin settings will change the next time you start the Agent");

        }

    }

    private class CancelAction extends AbstractAction {

        public CancelAction(String text) {
            super(text);
        }

        /**
         * Reloads stored values to drop edits and allows hiding before hiding the frame.
         */
        public void actionPerformed(ActionEvent e) {
            initProperties();
            canHide = true;
            hide();
        }

    }

    /**
     * PropertiesFrame constructor
     *
     * @param aController AgentFrame reference
     * @param iconImage the application icon
     */
    public PropertiesFrame(AgentFrame aController, Image iconImage) {

        super(title);

        controller = aController;
        logger = Loggers.getLogger(this.getClass());

        setIconImage(iconImage);

        // Window closing
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setResizable(false);
        // Window events are enabled so close requests reach processWindowEvent; the default close
        // operation only hides the frame.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // The dialogs must exist before initGUI, because initProperties calls hasPassword, which
        // uses pswdDialog. Any failure while building exits the process with status -1.
        try {
            updateDialog = new UpdateMonitorDialog(this);
            GuiUtils.centerFrame(updateDialog);
            pswdDialog = new PasswordDialog(this);
            initGUI();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Also disposes the two owned dialogs so they do not outlive the frame.
     */
    public void dispose() {
        if (updateDialog != null) updateDialog.dispose();
        if (pswdDialog != null) pswdDialog.dispose();
        super.dispose();
    }


    /**
     * Initial graphical interface
     */
    private void initGUI() {
        // Order matters: icons are loaded before the toolbar buttons take them, the main pane
        // exists before ChangeCardAction needs it, colors and borders need all components, and
        // initProperties runs last.
        thisLayout = new BorderLayout();
        getContentPane().setLayout(thisLayout);

        initIcons();
        createMainPane();
        createControlToolBar();

        getContentPane().add(mainPane, BorderLayout.CENTER);
        getContentPane().add(controlToolBar, BorderLayout.WEST);

        setColors();
        setBorders();
        initProperties();
    }

    /**
     * Card names added here must equal the toggle button texts set in createControlToolBar.
     */
    private void createMainPane() {
        mainPane = new JPanel();
        mainLayout = new BorderLayout();
        mainPane.setLayout(mainLayout);

        cardsPane = new JPanel();
        cardsPaneLayout = new CardLayout();
        cardsPane.setLayout(cardsPaneLayout);

        createGeneralPane();
        createGroupsPane();
        createNetworkPane();
        createSettingsPane();

        cardsPane.add(generalPane, "General");
        cardsPane.add(groupsPane, "Groups");
        cardsPane.add(networkPane, "Network");
        cardsPane.add(settingsPane, "Settings");
        cardsPaneLayout.show(cardsPane, "General");

        createApplyBox();

        mainPane.add(cardsPane, BorderLayout.CENTER);
        mainPane.add(applyBox, BorderLayout.SOUTH);
    }

    /**
     * Reloads each pane's fields from stored values.
     */
    private void initMainPane() {
        generalPane.init();
        groupsPane.init();
        networkPane.init();
        settingsPane.init();
    }

    private void createGeneralPane() {
        generalPane = new GeneralPane();
        generalPane.create();
    }

    private void createGroupsPane() {
        groupsPane = new GroupsPane();
        groupsPane.create();
    }

    private void createNetworkPane() {
        networkPane = new NetworkPane(this);
        networkPane.create();
    }

    private void createSettingsPane() {
        settingsPane = new SettingsPane(this);
        // The settings pane starts from the current debug and splash states held by SystemMenu.
        settingsPane.create(SystemMenu.getDebugState(), SystemMenu.getShowSplash());
    }

    private void createControlToolBar() {
        controlToolBar = new JToolBar(SwingConstants.VERTICAL);
        controlToolBar.setFloatable(false);

        generalButton = new JToggleButton();
        groupsButton = new JToggleButton();
        networkButton = new JToggleButton();
        settingsButton = new JToggleButton();

        // Selected up front so the General button appears pressed before ChangeCardAction takes
        // over.
        generalButton.setSelected(true);

        changeCardAction = new ChangeCardAction(generalButton);
        generalButton.setAction(changeCardAction);
        groupsButton.setAction(changeCardAction);
        networkButton.setAction(changeCardAction);
        settingsButton.setAction(changeCardAction);

        // Texts are set after setAction because setAction copies the action's name, which this
        // action does not have, into the button text.
        generalButton.setText("General");
        groupsButton.setText("Groups");
        networkButton.setText("Network");
        settingsButton.setText("Settings");

        generalButton.setIcon(generalIcon);
        groupsButton.setIcon(groupsIcon);
        networkButton.setIcon(networkIcon);
        settingsButton.setIcon(settingsIcon);

        generalButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        groupsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        networkButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        settingsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        generalButton.setHorizontalTextPosition(AbstractButton.CENTER);
        groupsButton.setHorizontalTextPosition(AbstractButton.CENTER);
        networkButton.setHorizontalTextPosition(AbstractButton.CENTER);
        settingsButton.setHorizontalTextPosition(AbstractButton.CENTER);

        controlToolBar.add(generalButton);
        controlToolBar.addSeparator();
        controlToolBar.add(groupsButton);
        controlToolBar.addSeparator();
        controlToolBar.add(networkButton);
        controlToolBar.addSeparator();
        controlToolBar.add(settingsButton);
    }

    private void initIcons() {
        ClassLoader cl = getClass().getClassLoader();
        // A missing resource yields a null URL, and ImageIcon throws on it; the constructor's
        // catch then exits the process.
        networkIcon = new ImageIcon(cl.getResource(ResourceManager.NETWORK_GIF_RSRC));
        generalIcon = new ImageIcon(cl.getResource(ResourceManager.FOLDER_DOCUMENTS_GIF_RSRC));
        groupsIcon = new ImageIcon(cl.getResource(ResourceManager.FAV_GIF_RSRC));
        settingsIcon = new ImageIcon(cl.getResource(ResourceManager.EXEC_GIF_RSRC));
    }

    private void createApplyBox() {
        applyBox = Box.createHorizontalBox();

        passwordButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        // Makes Enter trigger OK anywhere in the frame.
        getRootPane().setDefaultButton(okButton);

        pswAction = new PasswordAction();
        okAction = new OkAction(this, "OK");
        cancelAction = new CancelAction("Cancel");

        passwordButton.setAction(pswAction);
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);

        applyBox.add(passwordButton);
        applyBox.add(Box.createGlue());
        applyBox.add(okButton);
        applyBox.add(Box.createRigidArea(HORIZONTAL_SEPARATOR_DIMENSION));
        applyBox.add(cancelButton);
    }

    /**
     * Main and card panes are made non-opaque so the frame background shows through around the
     * panes.
     */
    private void setColors() {
        getContentPane().setBackground(FRAME_BACKGROUND);

        mainPane.setOpaque(false);
        cardsPane.setOpaque(false);

        controlToolBar.setOpaque(true);
        controlToolBar.setBackground(TEXT_BACKGROUND);
        generalButton.setOpaque(true);
        groupsButton.setOpaque(true);
        networkButton.setOpaque(true);
        settingsButton.setOpaque(true);
        generalButton.setBackground(FRAME_BACKGROUND);
        groupsButton.setBackground(FRAME_BACKGROUND);
        networkButton.setBackground(FRAME_BACKGROUND);
        settingsButton.setBackground(FRAME_BACKGROUND);

        applyBox.setOpaque(true);
        applyBox.setBackground(FRAME_BACKGROUND);
        passwordButton.setBackground(TEXT_BACKGROUND);
        okButton.setBackground(TEXT_BACKGROUND);
        cancelButton.setBackground(TEXT_BACKGROUND);
    }

    private void setBorders() {
        final int top = 5;
        final int left = 5;
        final int bottom = 5;
        final int right = 5;

        // Five-pixel empty margins on all sides of the card area and the toolbar.
        cardsPaneBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
        cardsPane.setBorder(cardsPaneBorder);

        controlBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
        controlToolBar.setBorder(controlBorder);

        applyBorder = BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    /**
     * Restores the shown state from stored values: pane fields, password button label and the
     * General card.
     */
    public void initProperties() {
        initMainPane();
        initPassword();
        changeCardAction.reset();
    }

    /**
     * A missing state.hasPswd property or an invalid value counts as no password, so the button
     * reads "Create Password".
     */
    private void initPassword() {
        boolean hasPsw = false;
        try {
            String hasPwdStr = PropertiesBean.getProperty("state.hasPswd");
            if (PropertiesBean.isValidValue(hasPwdStr))
                hasPsw = Boolean.valueOf(hasPwdStr).booleanValue();
        } catch (PropertiesBean.NoSuchPropertyException e) {
            logger.fine(e.toString());
        }
        hasPassword(hasPsw);
    }

    void changeMeasurementRate() {
        controller.changeMeasurementRate();
    }

    public boolean blockedProtocolsWereChecked() {
        return controller.blockedProtocolsWereChecked();
    }

    void checkBlockedProtocols() {
        controller.checkBlockedProtocols();
    }

    /**
     * Each pane returns an empty string when valid, so an empty concatenation means all are valid.
     * Otherwise all four are joined by newlines, leaving blank lines for valid panes; example:
     * only network invalid with "X" gives "\n\nX\n".
     */
    private String checkFieldValidity() {
        String generalResponse = generalPane.checkFieldValidity();
        String groupsResponse = groupsPane.checkFieldValidity();
        String networkResponse = networkPane.checkFieldValidity();
        String settingsResponse = settingsPane.checkFieldValidity();

        if ((generalResponse + groupsResponse + networkResponse + settingsResponse).equals(""))
            return "";
        else
            return generalResponse + "\n" + groupsResponse + "\n" + networkResponse + "\n" + settingsResponse;
    }

    private boolean userPropertiesChanged() {
        return generalPane.propertiesChanged();
    }

    private boolean groupPropertiesChanged() {
        return groupsPane.propertiesChanged();
    }

    /**
     * Sets the password button label and whether the password dialog asks for the current
     * password.
     */
    public void hasPassword(boolean has) {
        if (!has)
            passwordButton.setText("Create Password");
        else
            passwordButton.setText("Change Password");
        pswdDialog.showCurrPswdField(has);
    }

    /**
     * Passes the debug mode toggle on to the controller
     */
    void debugMode(boolean debug){
        controller.debugMode(debug);
    }

    /**
     * Called by the controller when an update finishes. If not canceled, details are written to
     * file, any write failure joins the error list, results are shown, panes reload, and the
     * password label follows whether updateStat carries a password.
     */
    public void returnUpdateState(UpdateDetailsStatus updateStat) {

        // notify user of update state/problems, then quit.

        if (!updateStat.updateCanceled) {
            boolean updateDetailsToFile = controller.writeUpdatedDetails(updateStat);
            if (!updateDetailsToFile) {
                updateStat.errorMessages.add("Couldn't update properties File.\nPlease check properties.xml");
            }
            updateDialog.showMessages(updateStat.errorMessages, updateStat.successMessages);
            initProperties();
            hasPassword(updateStat.hasPassword != null);

            // Any error keeps the frame open after the monitor closes, so the user can correct
            // values.
            if (updateStat.errorMessages.size() == 0) {
                canHide = true;
            } else {
                canHide = false;
            }
        } else {
            // A canceled update closes the monitor and hides the frame only if canHide is still
            // true.
            allowExitUpdateFrame();
        }
    }

    /**
     * Delegates to the controller so the same write can be used without reaching AgentFrame
     * directly.
     */
    public boolean writeUpdatedDetails(UpdateDetailsStatus updateStat) {
        return controller.writeUpdatedDetails(updateStat);        
    }

    /**
     * Closes and clears the monitor dialog; the frame stays visible when the last update had
     * errors.
     */
    public void allowExitUpdateFrame() {
        updateDialog.setVisible(false);
        updateDialog.resetMessage();
        if (canHide) {
            hide();
        }
    }

    /**
     * Shows the monitor dialog and passes the current and new passwords from the password dialog
     * to the controller, which reports back on this frame.
     */
    public void applyPasswordChange() {
        // Show updateDialog and deal with new password
        GuiUtils.centerFrame(updateDialog);
        updateDialog.setVisible(true);
        controller.applyPasswordChange(this, updateDialog, pswdDialog.getCurrentPassword(), pswdDialog.getNewPassword());
    }

}
