package dimes.measurements;

/**
 * The codes of the protocols a measurement probes with: 1 ICMP, 2 UDP, 3 TCP.
 */
public class Protocol {
	public static final int ICMP = 1;
	public static final int UDP = 2;
	public static final int TCP = 3;

	/**
	 * @param protocol a protocol code
	 * @return its name, or "UNKNOWN" for a code that names no protocol
	 */
	public static String getName(int protocol) {
		switch (protocol) {
			case ICMP: return "ICMP";
			case UDP: return "UDP";
			case TCP: return "TCP";
			default: return "UNKNOWN";
		}
	}

	/**
	 * @return the protocol of an operation built without one: ICMP
	 */
	public static int getDefault() {
		return ICMP;
	}
}
