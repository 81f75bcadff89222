package dimes.rendezvous.net;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.GeneralPeerGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class DirectPeerCommunicatorTest {

	@Test
	void listenerAndConnectorMeetThroughSignaling() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		AgentIndexedPeer a300 = new AgentIndexedPeer(300), a301 = new AgentIndexedPeer(301);
		ExecutorService other = Executors.newSingleThreadExecutor();
		// listen blocks until the connector arrives, so it runs on another thread; calling it here
		// would wait forever.
		Future<DirectPeerCommunicator> listening = other.submit(() -> DirectPeerCommunicator.listen(a301, a300));
		DirectPeerCommunicator connector = DirectPeerCommunicator.connect(a300, a301);
		DirectPeerCommunicator listener = listening.get(30, TimeUnit.SECONDS);

		// Each syn waits for the other side's syn, so the listener's syn must run while the
		// connector's syn runs here.
		Future<PeerMessageResponse> listenerSyn = other.submit(() -> listener.syn(a300));
		assertTrue(connector.syn(a301).isSyn());
		assertTrue(listenerSyn.get(30, TimeUnit.SECONDS).isSyn());
		// messages sent back to back arrive in one read
		for (int i = 0; i < 3; i++) {
			connector.send(RendezvousMessagesFactory.sendMessage(a300, a301, "<data/>"));
		}
		for (int i = 0; i < 3; i++) {
			PeerMessageResponse message = listener.receive(a300);
			assertTrue(message.isMessage());
			assertEquals("300", message.getResponseSource());
		}
		// messages of 4995 bytes: two fill 9998 of the 10000 bytes a read takes, so the read cuts
		// the next length header
		String data = "x".repeat(4995 - RendezvousMessagesFactory.sendMessage(a300, a301, "").getRequestXML().length());
		// Eight such messages make reads that end inside a length header, and each must still come
		// back with its data unchanged.
		for (int i = 0; i < 8; i++) {
			connector.send(RendezvousMessagesFactory.sendMessage(a300, a301, data));
		}
		for (int i = 0; i < 8; i++) {
			assertEquals(data, ((SinglePeerResponse) listener.receive(a300)).getData());
		}

		connector.stop();
		// Once the connector stops, the listener's receive throws instead of returning null.
		assertThrows(PeerCommunicatorException.class, () -> listener.receive(a300));
		listener.stop();
		other.shutdown();
	}

	@Test
	void aGroupCommunicatorReachesTwoDirectPeers() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		AgentIndexedPeer a310 = new AgentIndexedPeer(310);
		ExecutorService peers = Executors.newCachedThreadPool();
		PeerGroupCommunicator group = new PeerGroupCommunicator(a310);
		List<DirectPeerCommunicator> ends = new ArrayList<>();
		// For each peer the listener is started first, the connecting end is added to the group,
		// and only then is the listener collected, since connect and listen must overlap.
		for (int index = 311; index <= 312; index++) {
			AgentIndexedPeer peer = new AgentIndexedPeer(index);
			Future<DirectPeerCommunicator> listening = peers.submit(() -> DirectPeerCommunicator.listen(peer, a310));
			group.addCommunicator(peer, DirectPeerCommunicator.connect(a310, peer));
			ends.add(listening.get(30, TimeUnit.SECONDS));
		}
		// The group is started only after both communicators have been added.
		group.start();
		// the group names its peers by new objects
		GeneralPeerGroup both = new GeneralPeerGroup(Set.of(new AgentIndexedPeer(311), new AgentIndexedPeer(312)));
		// Each far end syns back on the pool while group.syn waits for both peers.
		for (DirectPeerCommunicator end : ends) {
			peers.submit(() -> end.syn(a310));
		}
		assertTrue(group.syn(both).isSyn());
		// Every send of the 40 goes to both peers and must be acked.
		for (int i = 0; i < 40; i++) {
			assertTrue(group.send(RendezvousMessagesFactory.sendMessage(a310, both, "<m>" + i + "</m>")).isAck());
		}
		for (int e = 0; e < 2; e++) {
			DirectPeerCommunicator end = ends.get(e);
			for (int i = 0; i < 40; i++) {
				assertEquals("<m>" + i + "</m>", ((SinglePeerResponse) end.receive(a310)).getData());
			}
			// With a 500 ms timeout, a fifth-one receive that returns null shows that each end got
			// exactly its 40 messages.
			end.setDefaultTimeout(500);
			assertNull(end.receive(a310));
			// Each end replies with its own index as the source, so the merged reply names both
			// peers.
			end.send(RendezvousMessagesFactory.sendMessage(new AgentIndexedPeer(311 + e), a310, "<reply/>"));
		}
		MultiPeerResponse replies = (MultiPeerResponse) group.receive(both);
		assertTrue(replies.isMessage());
		// The merged source is a comma-joined list whose order is not fixed, so it is compared as
		// a set.
		assertEquals(Set.of("311", "312"), Set.of(replies.getResponseSource().split(",")));
		group.stop();
		peers.shutdown();
	}
}
