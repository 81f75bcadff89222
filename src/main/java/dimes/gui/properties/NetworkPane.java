package dimes.gui.properties;

import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;
import dimes.util.properties.PropertiesBean.NoSuchPropertyException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Properties-frame page for the measurement rate, the time between automatic info updates and
 * the check of protocols blocked on the way out of this machine. create() must run before
 * init() or any other method.
 */
public class NetworkPane
        extends JPanel
{

	private final PropertiesFrame controller;
	private Logger logger;
	final static String NAME = "Network";
	private final JLabel titleLabel = new JLabel(NAME);
	private JPanel containingPane;
	private final String rateText = "Measurement Rate (measurements per minute)";
	private final String rateProperty = "init.policies.measurementRate";
	private JSlider rateSlider;
	private final String infoUpdateText = "Time Between Auto Get Info (min)";
	private final String infoUpdateProperty = "init.policies.gui.autoGetInfoMinutes";
	private JSlider infoUpdateSlider;
	private final JLabel blockedLabel = new JLabel();
	private final JButton checkBlockedButton = new JButton("Check Blocked Protocols");

	NetworkPane(PropertiesFrame controller)
	{
		this.controller = controller;
	}

	void create()
	{
		logger = Loggers.getLogger(getClass());
		setLayout(new BorderLayout());
		titleLabel.setFont(PropertiesFrame.TITLE_FONT);
		titleLabel.setOpaque(true);
		titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
		titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
		titleLabel.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		containingPane = new JPanel();
		containingPane.setLayout(new BoxLayout(containingPane, BoxLayout.Y_AXIS));
		rateSlider = createSlider(rateText, 1, 60, 10);
		infoUpdateSlider = createSlider(infoUpdateText, 1, 60, 10);
		createBlockedProtocolsPane();
		containingPane.add(Box.createGlue());
		setOpaque(false);
		containingPane.setOpaque(false);
		add(titleLabel, BorderLayout.NORTH);
		add(containingPane, BorderLayout.CENTER);
	}

	/**
	 * Adds a titled slider to the containing pane, with a labelled tick every "tick" steps from
	 * "tick" on.
	 */
	private JSlider createSlider(String title, int min, int max, int tick)
	{
		JSlider slider = new JSlider(min, max);
		slider.setMajorTickSpacing(tick);
		slider.setMinorTickSpacing(1);
		slider.setPaintTicks(true);
		slider.setLabelTable(slider.createStandardLabels(tick, tick));
		slider.setPaintLabels(true);
		slider.setOpaque(false);
		slider.setBorder(titledBorder(title));
		slider.setAlignmentX(Component.LEFT_ALIGNMENT);
		containingPane.add(slider);
		containingPane.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
		return slider;
	}

	private TitledBorder titledBorder(String title)
	{
		TitledBorder border = new TitledBorder(title);
		border.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		return border;
	}

	private void createBlockedProtocolsPane()
	{
		Box blockedBox = Box.createHorizontalBox();
		blockedBox.setBorder(titledBorder("Blocked Protocols"));
		blockedBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		blockedBox.add(blockedLabel);
		blockedBox.add(Box.createHorizontalGlue());
		blockedBox.add(checkBlockedButton);
		// The check sends probes and waits for them, so it runs off the event thread; the button
		// stays disabled until it is over.
		checkBlockedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				checkBlockedButton.setEnabled(false);
				blockedLabel.setText("Checking...");
				new Thread(new Runnable() {
					public void run()
					{
						controller.checkBlockedProtocols();
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								showBlockedProtocols();
								checkBlockedButton.setEnabled(true);
							}
						});
					}
				}, "blocked protocols check").start();
			}
		});
		containingPane.add(blockedBox);
	}

	private void showBlockedProtocols()
	{
		String blocked = "Not checked yet";
		if (controller.blockedProtocolsWereChecked())
			blocked = "Blocked: " + getProperty("state.blockedProtocols", "");
		blockedLabel.setText(blocked);
	}

	/**
	 * The stored value, or the default when it is missing.
	 */
	private String getProperty(String name, String defaultValue)
	{
		try
		{
			String value = PropertiesBean.getProperty(name);
			if (PropertiesBean.isValidValue(value))
				return value;
		}
		catch (NoSuchPropertyException e)
		{
			logger.fine(e.toString());
		}
		return defaultValue;
	}

	/**
	 * A stored value that is not a number leaves the slider where it was.
	 */
	private void initSlider(JSlider slider, String property)
	{
		try
		{
			slider.setValue(Integer.parseInt(getProperty(property, String.valueOf(slider.getValue()))));
		}
		catch (NumberFormatException e)
		{
			logger.warning(property + ": " + e.toString());
		}
	}

	void init()
	{
		initSlider(rateSlider, rateProperty);
		initSlider(infoUpdateSlider, infoUpdateProperty);
		showBlockedProtocols();
	}

	String checkFieldValidity()
	{
		return "";
	}

	/**
	 * A slider whose value differs from its stored property, a missing property included.
	 */
	boolean propertiesChanged()
	{
		return !String.valueOf(rateSlider.getValue()).equals(getProperty(rateProperty, ""))
				|| !String.valueOf(infoUpdateSlider.getValue()).equals(getProperty(infoUpdateProperty, ""));
	}

	/**
	 * Saves the changed sliders and collects success and failure messages; a saved measurement
	 * rate is handed on to the agent at once.
	 */
	void apply(Vector succMsgs, Vector failMsgs)
	{
		if (applySlider(rateSlider, rateProperty, rateText, succMsgs, failMsgs))
			controller.changeMeasurementRate();
		applySlider(infoUpdateSlider, infoUpdateProperty, infoUpdateText, succMsgs, failMsgs);
	}

	private boolean applySlider(JSlider slider, String property, String text, Vector succMsgs, Vector failMsgs)
	{
		String value = String.valueOf(slider.getValue());
		if (value.equals(getProperty(property, "")))
			return false;
		try
		{
			PropertiesBean.setProperty(property, value);
			succMsgs.add(Messages.getChangeSuccessMsg(text, value));
			return true;
		}
		catch (Exception e)
		{
			logger.warning(e.toString());
			failMsgs.add(Messages.getChangeFailureMsg(text, value, e.toString()));
			return false;
		}
	}

	int getInfoUpdateSliderValue()
	{
		return infoUpdateSlider.getValue();
	}
}
