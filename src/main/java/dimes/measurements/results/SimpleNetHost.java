package dimes.measurements.results;

/**
 * One probe of a treeroute measurement, filled by the native treeroute code:
 * the probe's sequence number and send time, and, when an answer came back
 * (isValid), the address of the hop that answered and the TTL of its answer.
 */
public class SimpleNetHost {
	public boolean isValid;
	public int packetReturnTTL;
	public long packetSendTimeNanos;
	private int sequence;
	/** the hop's IPv4 address as a number */
	private long hopAddress;
	private String hopAddressStr;

	public int getSequence() {
		return sequence;
	}

	public long getHopAddress() {
		return hopAddress;
	}

	public String getHopAddressStr() {
		return hopAddressStr;
	}

	public String toString() {
		return "seq=" + sequence + " hop=" + hopAddressStr + " returnTTL=" + packetReturnTTL
			+ " sent(ns)=" + packetSendTimeNanos;
	}
}
