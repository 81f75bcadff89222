/*
 * Puts headers together into the bytes of one packet: an IPv4 header, the UDP header after it
 * and the payload, with the lengths and checksums each header carries filled in.
 */
package dimes.measurements.nio.packet.builder;

import dimes.measurements.nio.packet.Packet;
import dimes.measurements.nio.packet.header.Header;
import dimes.measurements.nio.packet.header.IPv4Header;
import dimes.measurements.nio.packet.header.Payload;
import dimes.measurements.nio.packet.header.UDPHeader;

import java.nio.ByteBuffer;

public class PacketBuilder {

	/**
	 * Builds the packet of the given headers, in the order given. Each length field counts its
	 * own header and everything after it; the UDP checksum covers the IPv4 pseudo header.
	 */
	public Packet buildPacket(Header[] headers) {
		int total = 0;
		for (int i = 0; i < headers.length; i++) {
			total += headers[i].getLength();
		}
		ByteBuffer buffer = ByteBuffer.allocate(total);
		IPv4Header ipHeader = null;
		int udpStart = -1;

		for (int i = 0; i < headers.length; i++) {
			int start = buffer.position();
			short length = (short) (total - start);
			if (headers[i] instanceof IPv4Header) {
				ipHeader = (IPv4Header) headers[i];
				byte protocol = (i + 1 < headers.length && headers[i + 1] instanceof UDPHeader) ? UDPHeader.PROTOCOL : 0;
				buffer.put((byte) 0x45).put(ipHeader.tos).putShort(length)
					.putInt(0) // identification, flags and fragment offset
					.put(ipHeader.ttl).put(protocol).putShort((short) 0)
					.put(ipHeader.sourceIP.getAddress()).put(ipHeader.destIP.getAddress());
				buffer.putShort(start + 10, checksum(buffer.array(), start, 20, 0));
			} else if (headers[i] instanceof UDPHeader) {
				UDPHeader udpHeader = (UDPHeader) headers[i];
				udpStart = start;
				buffer.putShort(udpHeader.sourcePort).putShort(udpHeader.destPort).putShort(length).putShort((short) 0);
			} else {
				buffer.put(((Payload) headers[i]).getLoad());
			}
		}

		if (udpStart >= 0 && ipHeader != null) {
			int udpLength = total - udpStart;
			// pseudo header: source and destination addresses, protocol and UDP length
			int sum = UDPHeader.PROTOCOL + udpLength;
			byte[] addresses = ByteBuffer.allocate(8).put(ipHeader.sourceIP.getAddress())
				.put(ipHeader.destIP.getAddress()).array();
			for (int i = 0; i < 8; i += 2) {
				sum += ((addresses[i] & 0xff) << 8) | (addresses[i + 1] & 0xff);
			}
			short udpChecksum = checksum(buffer.array(), udpStart, udpLength, sum);
			// a computed 0 is sent as all ones, since 0 means "no checksum" in UDP
			buffer.putShort(udpStart + 6, udpChecksum == 0 ? (short) 0xffff : udpChecksum);
		}
		return new Packet(buffer.array());
	}

	/**
	 * The Internet checksum (one's complement of the one's complement sum of 16 bit words) of
	 * length bytes from offset, starting from the given partial sum.
	 */
	private static short checksum(byte[] bytes, int offset, int length, int sum) {
		for (int i = 0; i < length; i += 2) {
			int low = (i + 1 < length) ? (bytes[offset + i + 1] & 0xff) : 0;
			sum += ((bytes[offset + i] & 0xff) << 8) | low;
		}
		while ((sum >> 16) != 0) {
			sum = (sum & 0xffff) + (sum >> 16);
		}
		return (short) ~sum;
	}
}
