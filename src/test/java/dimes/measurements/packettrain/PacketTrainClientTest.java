package dimes.measurements.packettrain;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.measurements.Measurements;
import dimes.measurements.nio.packet.builder.PacketBuilder;
import dimes.measurements.nio.packet.header.Header;
import dimes.measurements.nio.packet.header.IPv4Header;
import dimes.measurements.nio.packet.header.Payload;
import dimes.measurements.nio.packet.header.UDPHeader;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.treeroute.TreerouteTest;
import dimes.rendezvous.net.DirectPeerCommunicator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Task;

import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class PacketTrainClientTest {

	@Test
	void clientConnectsSyncsAndBuildsItsPacket() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		Vector<String> log = TreerouteTest.measurementLog();
		AgentIndexedPeer self = new AgentIndexedPeer(121), peer = new AgentIndexedPeer(120);
		ExecutorService other = Executors.newSingleThreadExecutor();
		Future<Boolean> peerSyn = other.submit(() -> DirectPeerCommunicator.listen(peer, self).syn(self).isSyn());
		Measurements.setAgentIndex(121);
		assertTrue(Measurements.execute(new PeerPacketTrainOp("120", 0, "127.0.0.1", PeerPacketTrainOp.CLIENT,
				1, 0, 100, 2, 33435, null, new Task("ex", "script", 1))));
		assertTrue(peerSyn.get(30, TimeUnit.SECONDS));
		assertFalse(log.contains("Measurement aborted."), log.toString());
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
		byte[] bytes = new PacketBuilder().buildPacket(new Header[] { ip, udp, payload }).bytes;
		assertEquals(99, bytes.length);
		assertEquals(99, ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
		assertEquals(79, ((bytes[24] & 0xff) << 8) | (bytes[25] & 0xff));
		assertEquals(0xffff, sum(bytes, 0, 20, 0));
		assertEquals(0xffff, sum(bytes, 20, 79, sum(bytes, 12, 8, 17 + 79)));
	}

	/** one's complement sum of the 16 bit words, odd length padded with a zero byte */
	static int sum(byte[] b, int offset, int length, int sum) {
		for (int i = 0; i < length; i += 2) {
			sum += ((b[offset + i] & 0xff) << 8) | (i + 1 < length ? b[offset + i + 1] & 0xff : 0);
		}
		while (sum > 0xffff) sum = (sum & 0xffff) + (sum >> 16);
		return sum;
	}
}
