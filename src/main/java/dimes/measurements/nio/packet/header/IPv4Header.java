/*
 * IPv4 header without options (20 bytes). PacketBuilder fills in the total length, the protocol
 * of the header that follows and the checksum.
 */
package dimes.measurements.nio.packet.header;

import java.net.InetAddress;

public class IPv4Header extends Header {
	public InetAddress sourceIP;
	public InetAddress destIP;
	public byte tos;
	/**
	 * Read as unsigned: -128 is a TTL of 128.
	 */
	public byte ttl;

	public int getLength() {
		return 20;
	}
}
