/*
 * The network stack the packet train sends its built packets through. One instance is shared:
 * getInstance opens it on first use, close releases its socket so the next getInstance opens a
 * new one.
 */
package dimes.measurements.nio;

import java.net.DatagramSocket;
import java.net.SocketException;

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
	 * Closes the socket of this stack.
	 */
	public void close() {
		synchronized (MacLevelNetworkStack.class) {
			socket.close();
			if (instance == this) instance = null;
		}
	}
}
