/*
 * A packet built by PacketBuilder: the bytes of its headers and payload as sent on the wire.
 */
package dimes.measurements.nio.packet;

public class Packet {
	/**
	 * The packet's bytes, in network byte order.
	 */
	public final byte[] bytes;

	public Packet(byte[] bytes) {
		this.bytes = bytes;
	}
}
