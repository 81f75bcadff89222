/*
 * Builds the system tray icon and its popup menu for an AgentFrame. run must be called to create
 * anything: it adds four items whose action commands go to the frame, plus two check boxes backed
 * by properties. It also adds a mouse listener that brings the frame back on a left press, and it
 * registers the icon and hands the tray to the frame. itemStateChanged saves each check box change
 * to the properties. The two check boxes are static, so the static getters return the ones from
 * the latest run, or null if run has not created them.
 */
package dimes.gui;

import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Responsible on the display of system menu.
 * Items available: Exit/Open DIMES Agent/About/View ChangeLog/Show Splash/Debug mode
 */
public class SystemMenu implements ItemListener, Runnable {
    //the current items in the system menu.
    private static final String EXIT_LABEL = "Exit";
    /**
     * The visible label texts. SHOW_SPLASH_LABEL also identifies the splash box in
     * itemStateChanged, so it must stay distinct from DEBUG_LABEL.
     */
    private static final String OPEN_AGENT_LABEL = "Open DIMES Agent";
    private static final String ABOUT_LABEL = "About...";
    private static final String CHANGELOG_LABLE="View ChangeLog";
    private static final String SHOW_SPLASH_LABEL = "Show splash screen when starting agent";
    private static final String DEBUG_LABEL = "Run in debug mode";
    
    /**
     * Receives the four menu actions as action events and is the frame shown again on a left
     * press.
     */
    private AgentFrame callingFrame = null;
    
    private PopupMenu popup;
    private SystemTray tray;
    private TrayIcon trayIcon;
    /**
     * Static, so the latest SystemMenu whose run created the boxes owns them for every caller of
     * the getters.
     */
    private static CheckboxMenuItem debugState; 
    private static CheckboxMenuItem showSplash;
    
    protected Logger logger = Loggers.getLogger(this.getClass());
    
    /**
     * constructor
     * Args:
     * theFrame - the main GUI frame, used for executing the menu actions
     */
    public SystemMenu(AgentFrame theFrame) {
        callingFrame = theFrame; 
    }
    
    /**
     * Responsible for adding the items in the system menu.
     * exit, open DIMES Agent, About, ChangeLog, Show Splash screen and debug mode
     */
    @Override
    public void run() {
        // Without tray support, or without the resources property for its icon, no icon is
        // added, and trayIcon stays null.
        if (SystemTray.isSupported()) {
            ImageIcon image = null;
            tray = SystemTray.getSystemTray();
            try{
                // The icon path is the "resources" property, then the platform separator, then the
                // file name. Without that property nothing is built and the method returns.
                image = new ImageIcon(PropertiesBean.getProperty("resources")+File.separator+"DIMESIcon.gif");
            }
            catch (PropertiesBean.NoSuchPropertyException nspe){
                nspe.printStackTrace();
                System.err.println("Tray unavailable");
                return;
            }
            image.toString(); 
            popup = new PopupMenu();
            popup.setLabel("DIMES menu");
            
            MenuItem item = new MenuItem(EXIT_LABEL);
            // The frame tells the actions apart by these command strings: exit, open, about and
            // change.
            item.setActionCommand("exit");
            item.addActionListener(callingFrame);
            popup.add(item);
                    
            item = new MenuItem(OPEN_AGENT_LABEL);
            item.setActionCommand("open");
            item.addActionListener(callingFrame);
            popup.add(item);
            
            item = new MenuItem(ABOUT_LABEL);
            item.setActionCommand("about");
            item.addActionListener(callingFrame);
            popup.add(item);

            item = new MenuItem(CHANGELOG_LABLE);
            item.setActionCommand("change");
            item.addActionListener(callingFrame);
            popup.add(item);
            
            popup.addSeparator();
            
                        
            showSplash = new CheckboxMenuItem(SHOW_SPLASH_LABEL);
            showSplash.setActionCommand("showSplash");
            showSplash.addItemListener(this);
            try {
                // A valid value is parsed with Boolean.valueOf, so anything other than "true" in
                // any case gives false. An invalid or missing value turns the splash on.
                String showTxt = PropertiesBean.getProperty("init.policies.gui.showSplash");
                if (PropertiesBean.isValidValue(showTxt)) {
                    showSplash.setState(Boolean.valueOf(showTxt));
                }
                else {
                    showSplash.setState(true);
                }
            }
            catch (PropertiesBean.NoSuchPropertyException e) {
                logger.fine(e.toString());
                showSplash.setState(true);
            }
            popup.add(showSplash);

            
            debugState = new CheckboxMenuItem(DEBUG_LABEL);
            debugState.setActionCommand("debugMode"); 
            debugState.addItemListener(this);
            try {
                // Boolean.valueOf yields true only for "true" in any case, so an empty or other
                // value leaves debug mode off, as a missing property does.
                debugState.setState(Boolean.valueOf(PropertiesBean.getProperty("state.debug")));
            }
            catch (PropertiesBean.NoSuchPropertyException e) {
                logger.fine(e.toString());
                debugState.setState(false);
            }
            popup.add(debugState);      
            
     
            // Only mousePressed does anything; the other callbacks are left empty.
            MouseListener mouseListener = new MouseListener() {        
                                
                @Override
                public void mouseClicked(MouseEvent e) {
                }
        
                @Override
                public void mouseEntered(MouseEvent e) {
                }
        
                @Override
                public void mouseExited(MouseEvent e) {
                }
        
                @Override
                public void mousePressed(MouseEvent e) {
                    System.out.println("Tray Icon - Mouse pressed! "+e.getButton());                 
                    // A left press shows the frame, makes the graph visible again and restores the
                    // frame from a minimized state. Other buttons only print, leaving the popup to
                    // the platform.
                    if(e.getButton() == MouseEvent.BUTTON1) {
                        //1 is left button   
                        callingFrame.setVisible(true);
                        callingFrame.graph.setHidden(false);
                        callingFrame.setState(AgentFrame.NORMAL);
                    } 
                }


                @Override
                public void mouseReleased(MouseEvent e) {
                }        
            }; 
           
           
            
            // The tooltip is "DIMES " followed by the frame's version string, and the popup menu
            // opens from the icon.
            trayIcon = new TrayIcon(image.getImage(), "DIMES "+AgentFrame.VERSION_STR, popup);
            // Scales the icon image to whatever size the tray gives it.
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(mouseListener);        
            try {
                tray.add(trayIcon);
                // Runs only if the icon was added, so the frame learns of the tray only when the
                // icon is really present.
                callingFrame.setTray(tray, trayIcon);
            } 
            catch (AWTException e) {
                System.err.println("Can't add to tray");
            }
        } 
        else {
            System.err.println("Tray unavailable");
        }
    }

    /**
     * Requires run to have added the icon first; it removes the icon and with it the popup menu.
     */
    public void removeMenu(){
        tray.remove(trayIcon);
    } 
    
    /**
     * Returns null until run has created the box, for example when the tray is unsupported.
     */
    public static CheckboxMenuItem getDebugState(){
        return debugState;
    }
    
    public static CheckboxMenuItem getShowSplash(){
        return showSplash;
    }
    
    /**
     * A listener procedure (that catches change events)
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        // For a CheckboxMenuItem the event item is its label, so the label tells the two boxes
        // apart; any other item is treated as the debug box. Each change is saved to the
        // properties immediately; a box whose change could not be saved returns to its state.
        if (event.getItem().equals(SHOW_SPLASH_LABEL)) {
            try {
                PropertiesBean.setProperty("init.policies.gui.showSplash", String.valueOf(showSplash.getState()));
            }
            catch (IOException ioe1) {
                ioe1.printStackTrace(); 
                showSplash.setState(!showSplash.getState());
            }
        }
        else {
            try {
                PropertiesBean.setProperty("state.debug", String.valueOf(debugState.getState()));
            }
            catch (IOException ioe1) {
                ioe1.printStackTrace(); 
                debugState.setState(!debugState.getState());
            }
        }
    }
}
