package dimes.measurements.treeroute.util;

import dimes.util.logging.Loggers;
import dimes.util.logging.NativeLogger;
import dimes.util.properties.PropertiesBean;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps the native spoofing check and receives log lines from native code through log().
 */
public class SpoofingInquirer implements NativeLogger{

	private native boolean detectSpoofingCapability(String localHost,String remoteHost);

	private static SpoofingInquirer instance;

	private Logger logger = Loggers.getMeasurementConsoleLogger();

	private SpoofingInquirer() {
	}

	public static SpoofingInquirer getInstance() {
		if (instance == null)
			instance = new SpoofingInquirer();
		return instance;
	}

	public boolean spoofingEnabled() {
		String localAddress = PublicIPInquirer.queryMachineIP();
		String remoteAddress = "203.0.113.22";
		try {
			remoteAddress = PropertiesBean.getProperty("init.policies.measurements.treeroute.spoofingRemoteAddress");
		} catch (PropertiesBean.NoSuchPropertyException e) {
			// no setting: the default address above
		}
		return detectSpoofingCapability(localAddress,remoteAddress);
	}

	public void log(String logLevelString, String logMessage) {
		// Level.parse throws IllegalArgumentException on an unknown level, so native code must
		// pass a standard level name or number.
		logger.log(Level.parse(logLevelString), logMessage, "Native");
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err
					.println("Usage : SpoofingInquirer <properties.xml> <resources-dir>");
			return;
		}
		
		// The libraries must be loaded before the native call below. The paths are joined with a
		// backslash, so resources-dir should have no trailing separator.
		System.load(args[1] + "\\MTR.dll");
		System.load(args[1] + "\\CommunicationDetector.dll");
		System.load(args[1] + "\\treeroute.dll");
		
		//initializing the properties from the given file:
		PropertiesBean.init(args[0]);
		
		getInstance().spoofingEnabled();
	}
}
