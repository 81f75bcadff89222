/*
 * The data carried after the headers; each addLoad appends to it.
 */
package dimes.measurements.nio.packet.header;

import java.io.ByteArrayOutputStream;

public class Payload extends Header {
	private final ByteArrayOutputStream load = new ByteArrayOutputStream();

	public void addLoad(byte[] data) {
		load.write(data, 0, data.length);
	}

	public byte[] getLoad() {
		return load.toByteArray();
	}

	public int getLength() {
		return load.size();
	}
}
