package dimes.measurements;

/**
 * The codes of the measurement types and their names, as they appear in
 * the operations' text and in the CommandType of the results.
 */
public class MeasurementType {
	public static final int TRACEROUTE = 1;
	public static final int PING = 100;
	public static final int PACKETTRAIN = 101;
	public static final int TREEROUTE = 200;
	public static final int PEER_PACKETTRAIN = 400;

	/**
	 * @param type a measurement type code
	 * @return its name, or "UNKNOWN" for a code that names no type
	 */
	public static String getName(int type) {
		switch (type) {
			case TRACEROUTE: return "TRACEROUTE";
			case PING: return "PING";
			case PACKETTRAIN: return "PACKETTRAIN";
			case TREEROUTE: return "TREEROUTE";
			case PEER_PACKETTRAIN: return "PEERPACKETTRAIN";
			default: return "UNKNOWN";
		}
	}
}
