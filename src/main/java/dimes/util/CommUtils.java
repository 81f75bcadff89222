package dimes.util;

import java.util.StringTokenizer;

/**
 * Communication helpers.
 */
public class CommUtils {

	/**
	 * @param ip a dotted IPv4 address such as "10.0.0.1"
	 * @return the address as an unsigned 32 bit number
	 */
	public static long ipToLong(String ip) {
		long result = 0;
		StringTokenizer octets = new StringTokenizer(ip.trim(), ".");
		while (octets.hasMoreTokens())
			result = (result << 8) | Long.parseLong(octets.nextToken());
		return result;
	}//ipToLong
}//CommUtils
