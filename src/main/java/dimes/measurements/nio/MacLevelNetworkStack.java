/*
 * The network stack the packet train sends its built packets through, as UDP datagrams (sending
 * the built IPv4 header itself would need a raw socket, and root). One instance is shared:
 * getInstance opens it on first use, close releases its socket so the next getInstance opens a
 * new one.
 */
package dimes.measurements.nio;

import dimes.measurements.nio.packet.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class MacLevelNetworkStack {
	private static MacLevelNetworkStack instance;

	private final DatagramSocket socket;

	private MacLevelNetworkStack() throws SocketException {
		socket = new DatagramSocket();
	}

	/**
	 * Returns the open stack, opening it first if needed.
	 */
	public static synchronized MacLevelNetworkStack getInstance() {
		if (instance == null) {
			try {
				instance = new MacLevelNetworkStack();
			} catch (SocketException e) {
				throw new IllegalStateException("Could not open network stack: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * Sends the UDP payload of an IPv4 and UDP packet to the destination address and port its
	 * headers name.
	 */
	public void send(Packet packet) throws IOException {
		ByteBuffer bytes = ByteBuffer.wrap(packet.bytes);
		int udpStart = (bytes.get(0) & 0x0f) * 4;
		byte[] destIP = new byte[4];
		bytes.position(16);
		bytes.get(destIP);
		int destPort = bytes.getShort(udpStart + 2) & 0xffff;
		socket.send(new DatagramPacket(packet.bytes, udpStart + 8, packet.bytes.length - udpStart - 8,
			InetAddress.getByAddress(destIP), destPort));
	}

	/**
	 * Closes the socket of this stack.
	 */
	public void close() {
		synchronized (MacLevelNetworkStack.class) {
			socket.close();
			if (instance == this) instance = null;
		}
	}
}
