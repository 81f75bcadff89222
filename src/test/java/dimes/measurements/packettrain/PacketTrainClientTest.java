/*
 * Runs a peer packet train between two agents inside one JVM. The server side runs on another
 * thread and the client on the test thread, both going through communicators to the local servers.
 * Both sides' per-round records are then checked. The test also builds an IPv4/UDP packet with
 * PacketBuilder and checks its length fields and checksums using sum. A second test makes sure a
 * client whose peer stops before the train writes no result.
 */
package dimes.measurements.packettrain;

import static org.junit.jupiter.api.Assertions.*;

import dimes.AgentTest;
import dimes.TestProperties;
import dimes.comm2server.StandardCommunicator;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.measurements.nio.packet.builder.PacketBuilder;
import dimes.measurements.nio.packet.header.Header;
import dimes.measurements.nio.packet.header.IPv4Header;
import dimes.measurements.nio.packet.header.Payload;
import dimes.measurements.nio.packet.header.UDPHeader;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.results.PacketTrainResults;
import dimes.rendezvous.net.DirectPeerCommunicator;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Task;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class PacketTrainClientTest {

	/**
	 * The tests expect five Detail records for each side, numbered from 0, so the last record is
	 * round 4.
	 */
	static PeerPacketTrainOp op(String peer, int role, int port) {
		return new PeerPacketTrainOp(peer, 0, "127.0.0.1", role, 5, 2000, 100, Protocol.UDP, port, null, new Task("ex", "script", 1));
	}

	@Test
	void twoAgentsRunTheTrainAndItsRoundsAreWritten() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		AgentIndexedPeer server = new AgentIndexedPeer(120);
		int port;
		// A socket bound to port 0 picks a free port and is closed right away, leaving that port
		// for the train to use.
		try (DatagramSocket free = new DatagramSocket()) {
			port = free.getLocalPort();
		}
		ExecutorService other = Executors.newSingleThreadExecutor();
		// The server side runs as agent 120 against peer "121", and its future returns the arrival
		// records that it does not write to the results directory.
		Future<PacketTrainResults> arrived = other.submit(() -> new PacketTrainServer(new HttpProxiedPeerCommincator(server,
				new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, StandardCommunicator.DIRECT_CONNECTION)), server).execute(op("121", PeerPacketTrainOp.SERVER, port)));
		// The client side runs as agent 121, the peer index that the server side expects.
		Measurements.setAgentIndex(121);
		assertTrue(Measurements.execute(op("120", PeerPacketTrainOp.CLIENT, port)));
		List<Element> sent = AgentTest.results().get(0).element("RawDetails").elements("Detail");
		assertEquals(5, sent.size());
		assertEquals("4", sent.get(4).elementText("round"));
		assertNotNull(sent.get(4).elementText("packetSendTimeNanos"));
		// The server's results are turned into XML with toXML and parsed, because only the
		// client's result reaches the results directory.
		Element received = DocumentHelper.parseText(Measurements.toXML("ex", "script", "p", arrived.get(60, TimeUnit.SECONDS))).getRootElement();
		assertEquals("PEERPACKETTRAIN", received.elementText("CommandType"));
		List<Element> arrivals = received.element("RawDetails").elements("Detail");
		assertEquals(5, arrivals.size());
		assertEquals("72", arrivals.get(4).elementText("size"));
		assertNotNull(arrivals.get(4).elementText("packetArrivalTimeNanos"));
		other.shutdown();

		// the packet such a run builds: lengths and checksums of its IPv4 and UDP headers
		IPv4Header ip = new IPv4Header();
		ip.sourceIP = InetAddress.getByName("192.0.2.7");
		ip.destIP = InetAddress.getByName("127.0.0.1");
		ip.ttl = -128;
		UDPHeader udp = new UDPHeader();
		udp.sourcePort = udp.destPort = (short) 33435;
		Payload payload = new Payload();
		payload.addLoad(new byte[71]);
		// 20 bytes of IPv4 header, 8 of UDP header and 71 of payload give 99 bytes.
		byte[] bytes = new PacketBuilder().buildPacket(new Header[] { ip, udp, payload }).bytes;
		assertEquals(99, bytes.length);
		// Bytes 2–3 hold the IPv4 total length, 99, big-endian. Bytes 24–25 are the UDP length
		// field at offset 4 of the UDP header: 8 + 71 = 79.
		assertEquals(99, ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
		assertEquals(79, ((bytes[24] & 0xff) << 8) | (bytes[25] & 0xff));
		// The one's complement sum over a header whose checksum is correct comes to 0xffff.
		assertEquals(0xffff, sum(bytes, 0, 20, 0));
		// The UDP checksum also covers a pseudo-header: the source and destination addresses at
		// bytes 12–19, plus protocol 17 and the UDP length 79. These are summed first, then the 79
		// bytes from offset 20 are added.
		assertEquals(0xffff, sum(bytes, 20, 79, sum(bytes, 12, 8, 17 + 79)));
	}

	@Test
	void aClientWhoseServerHangsUpWritesNothing() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		AgentIndexedPeer self = new AgentIndexedPeer(123), peer = new AgentIndexedPeer(122);
		ExecutorService other = Executors.newSingleThreadExecutor();
		// The peer, agent 122, listens and stops at once, so the client's train cannot start.
		other.submit(() -> { DirectPeerCommunicator.listen(peer, self).stop(); return null; });
		Measurements.setAgentIndex(123);
		assertFalse(Measurements.execute(op("122", PeerPacketTrainOp.CLIENT, 33435)));
		File[] written = new File(TestProperties.dir, "results").listFiles();
		// When the results directory was never created, listFiles returns null, and this is
		// treated as no files.
		for (File results : written == null ? new File[0] : written) {
			assertFalse(Files.readString(results.toPath()).contains("<MeasurementResult>"));
		}
		other.shutdown();
	}

	/** one's complement sum of the 16 bit words, odd length padded with a zero byte */
	static int sum(byte[] b, int offset, int length, int sum) {
		// Reads big-endian 16-bit words. An odd length pads the last byte with zero: for length
		// 79, the last word is byte 78 shifted left 8.
		for (int i = 0; i < length; i += 2) {
			sum += ((b[offset + i] & 0xff) << 8) | (i + 1 < length ? b[offset + i + 1] & 0xff : 0);
		}
		while (sum > 0xffff) sum = (sum & 0xffff) + (sum >> 16);
		// The carries are folded back into the low 16 bits until none remain; for example, 0x1fffe
		// becomes 0xfffe + 1 = 0xffff.
		return sum;
	}
}
