/*
 * Holds the packets of a train for the network stack they go out through. The packet train
 * client only creates it for the stack it opened.
 */
package dimes.measurements.nio.packet;

import dimes.measurements.nio.MacLevelNetworkStack;

public class PacketBuffer {
	private final MacLevelNetworkStack networkStack;

	public PacketBuffer(MacLevelNetworkStack networkStack) {
		this.networkStack = networkStack;
	}
}
