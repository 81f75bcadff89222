package dimes.rendezvous.net;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;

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
		Future<DirectPeerCommunicator> listening = other.submit(() -> DirectPeerCommunicator.listen(a301, a300));
		DirectPeerCommunicator connector = DirectPeerCommunicator.connect(a300, a301);
		DirectPeerCommunicator listener = listening.get(30, TimeUnit.SECONDS);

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

		connector.stop();
		assertThrows(PeerCommunicatorException.class, () -> listener.receive(a300));
		listener.stop();
		other.shutdown();
	}
}
