package dimes.measurements;

import java.net.NetworkInterface;

/**
 * A network interface measurements can be sent through, as listed in the
 * settings. The default entry leaves the choice to the system; its device
 * name is "default", the value property init.networkInterface holds for it.
 */
public class MeasureableNetworkInterface {
	private static final MeasureableNetworkInterface DEFAULT = new MeasureableNetworkInterface(null);

	private final NetworkInterface networkInterface;

	/**
	 * @param networkInterface the interface, or null for the system's default
	 */
	public MeasureableNetworkInterface(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
	}

	/**
	 * @return the one default entry, so that it can be selected again in a list
	 */
	public static MeasureableNetworkInterface getDefultNetworkInterface() {
		return DEFAULT;
	}

	/**
	 * @return the device name (e.g. eth0), or "default"
	 */
	public String getDeviceName() {
		return networkInterface == null ? "default" : networkInterface.getName();
	}

	public String toString() {
		return networkInterface == null ? "Default" : networkInterface.getDisplayName();
	}
}
