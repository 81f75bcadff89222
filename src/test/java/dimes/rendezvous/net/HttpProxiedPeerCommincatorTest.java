package dimes.rendezvous.net;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.comm2server.StandardCommunicator;
import dimes.rendezvous.message.QueryFactory;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.message.response.TreerouteQueryResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.GeneralPeerGroup;
import dimes.rendezvous.peer.URIPeer;

import java.net.URI;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

class HttpProxiedPeerCommincatorTest {

	@BeforeAll
	static void startServers() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		// This timeout is static and shared, which is why the after-all hook sets it back.
		RendezvousMessagesFactory.setDefaultTimeout(500);
	}

	@AfterAll
	static void resetTimeout() {
		RendezvousMessagesFactory.setDefaultTimeout(30000);
	}

	static HttpProxiedPeerCommincator peer(AgentIndexedPeer agent, String url) throws Exception {
		// Only builds the communicator over a direct connection to the URL; nothing is sent to the
		// server.
		return new HttpProxiedPeerCommincator(agent, new StandardCommunicator(url, StandardCommunicator.DIRECT_CONNECTION));
	}

	static HttpProxiedPeerCommincator registered(AgentIndexedPeer agent) throws Exception {
		// A peer is registered at the rendezvous URL before any test uses it.
		HttpProxiedPeerCommincator peer = peer(agent, HttpProxiedPeerCommincator.RENDEZVOUS_URL);
		peer.register(agent);
		return peer;
	}

	@Test
	void twoPeersExchangeThroughTheRelay() throws Exception {
		AgentIndexedPeer a100 = new AgentIndexedPeer(100), a101 = new AgentIndexedPeer(101);
		HttpProxiedPeerCommincator p100 = registered(a100), p101 = registered(a101);
		NtpServerQeuryResponse ntp = (NtpServerQeuryResponse) p100.query(QueryFactory.getNtpServersQuery(a100));
		assertEquals(List.of("127.0.0.1:12300"), ntp.getServersList());
		TreerouteQueryResponse peerAddress = (TreerouteQueryResponse) p100.query(QueryFactory.getTreerouteQuery(a100, a101));
		assertEquals("127.0.0.1", peerAddress.getPeerAgentAddress());

		// Both sides syn before any message is sent.
		assertTrue(p100.syn(a101).isSyn());
		assertTrue(p101.syn(a100).isSyn());
		assertTrue(p100.send(RendezvousMessagesFactory.sendMessage(a100, a101, "<hello/>")).isAck());
		// The relay returns a group response, and its first child holds the single message from
		// 100.
		MultiPeerResponse received = (MultiPeerResponse) p101.receive(a100);
		SinglePeerResponse message = (SinglePeerResponse) received.getChildResponses().get(0);
		assertTrue(received.isMessage());
		assertEquals("100", message.getResponseSource());
		assertEquals("<hello/>", message.getData());
		// The queue is now empty, so a second receive ends by timing out.
		assertTrue(p101.receive(a100).isTimeoutExceeded());
		assertTrue(p101.fin(a100).isAck());
	}

	@Test
	void anUnregisteredPeerIsAskedToRegister() throws Exception {
		AgentIndexedPeer a110 = new AgentIndexedPeer(110), a111 = new AgentIndexedPeer(111);
		HttpProxiedPeerCommincator p110 = peer(a110, HttpProxiedPeerCommincator.RENDEZVOUS_URL);
		p110.logout(a110); // the stand-in server may have kept it from an earlier run
		// Before the peer registers, the server answers a syn with unknown-peer; once both ends
		// are registered, the same syn succeeds.
		assertTrue(p110.syn(a111).isUnknownPeer());
		p110.register(a110);
		registered(a111);
		PeerMessageResponse synAgain = p110.syn(a111);
		assertFalse(synAgain.isUnknownPeer());
		assertTrue(synAgain.isSyn());
	}

	@Test
	void trialsEndInTheLastCause() throws Exception {
		AgentIndexedPeer a120 = new AgentIndexedPeer(120), unknown = new AgentIndexedPeer(129);
		HttpProxiedPeerCommincator p120 = registered(a120);
		String nonAcked = "Rendezvous Reply returned non-acked on time exceeded.";
		// no trial: the server is not asked
		HttpProxiedPeerCommincator nowhere = peer(a120, "http://127.0.0.1:1/rendezvous");
		// Zero trials send nothing, so the exception carries the non-acked message, not a
		// connection cause.
		assertEquals(nonAcked, assertThrows(PeerCommunicatorException.class,
				() -> nowhere.trialedExchangeString(0, QueryFactory.getNtpServersQuery(a120))).getMessage());
		// every trial fails to connect
		assertTrue(assertThrows(PeerCommunicatorException.class,
				() -> nowhere.trialedExchangeString(2, QueryFactory.getNtpServersQuery(a120))).getMessage().startsWith("Cannot reach"));
		// every reply is unacked: a query about a peer the registry does not know
		assertEquals(nonAcked, assertThrows(PeerCommunicatorException.class,
				() -> p120.trialedExchangeString(2, QueryFactory.getTreerouteQuery(a120, unknown))).getMessage());
		// a timed out receive is final
		assertTrue(p120.trialedExchangeString(2, RendezvousMessagesFactory.receiveMessage(a120, unknown)).isTimeoutExceeded());
	}

	@Test
	void aGroupCommunicatorFansOutToTwoProxiedGroups() throws Exception {
		AgentIndexedPeer a200 = new AgentIndexedPeer(200), a201 = new AgentIndexedPeer(201), a202 = new AgentIndexedPeer(202);
		HttpProxiedPeerCommincator p201 = registered(a201), p202 = registered(a202);
		PeerGroupCommunicator group = new PeerGroupCommunicator(a200);
		// Each proxied peer gets its own registered communicator for 200, and the group sends
		// through both.
		group.addProxiedCommunicator(a201, registered(a200));
		group.addProxiedCommunicator(a202, registered(a200));
		group.start();
		// the group names its peers by new objects
		GeneralPeerGroup both = new GeneralPeerGroup(Set.of(new AgentIndexedPeer(201), new AgentIndexedPeer(202)));
		assertTrue(group.syn(both).isSyn());
		assertTrue(group.send(RendezvousMessagesFactory.sendMessage(a200, both, "<fanOut/>")).isAck());
		// Each peer reads the fanned-out message from its own relay queue.
		assertTrue(p201.receive(a200).isMessage());
		assertTrue(p202.receive(a200).isMessage());
	}

	@Test
	void aUriPeerIsAOneMemberGroup() throws Exception {
		URIPeer registrar = new URIPeer(new URI("/registrar"));
		GeneralPeerGroup group = new GeneralPeerGroup();
		group.add(registrar);
		group.add(new AgentIndexedPeer(300));
		assertFalse(registrar.isEmpty());
		// Intersecting the mixed group with the URI peer leaves just that peer, so a URI peer acts
		// as a group with one member.
		assertEquals(Set.of(registrar), group.intersection(registrar).getPeers());
	}
}
