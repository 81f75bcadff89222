/*
 * One part of a packet handed to PacketBuilder.buildPacket, in the order it appears on the wire.
 */
package dimes.measurements.nio.packet.header;

public abstract class Header {
	/**
	 * Number of bytes this part takes in the packet.
	 */
	public abstract int getLength();
}
