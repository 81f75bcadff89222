package dimes.measurements.treeroute.util;

import dimes.comm2server.StandardCommunicator;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.dom4j.Element;

/**
 * Finds the addresses of this machine: the address of its own interface, and the public address
 * the measurement server sees its requests come from.
 */
public class PublicIPInquirer {

	/**
	 * @return the IP address of this machine's host name, or the loopback address when the host
	 * name does not resolve.
	 */
	public static String queryMachineIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * Asks the measurement server (property init.urls.measurementServer) which address and port
	 * this machine's request came from.
	 * @return that address, or null when the server cannot be reached or gives no address.
	 */
	public static InetSocketAddress queryPublicIP() {
		try {
			Element address = StandardCommunicator.exchangeWithMeasurementServer("/publicAddress", "");
			return new InetSocketAddress(address.attributeValue("ip"), Integer.parseInt(address.attributeValue("port")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return true for an address of the private ranges (10/8, 172.16/12, 192.168/16).
	 */
	public static boolean isPrivateIP(String ip) {
		try {
			return InetAddress.getByName(ip).isSiteLocalAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
