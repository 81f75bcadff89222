/*
 * UDP header (8 bytes). PacketBuilder fills in the length and the checksum.
 */
package dimes.measurements.nio.packet.header;

public class UDPHeader extends Header {
	/**
	 * IP protocol number of UDP.
	 */
	public static final byte PROTOCOL = 17;

	public short sourcePort;
	public short destPort;

	public int getLength() {
		return 8;
	}
}
