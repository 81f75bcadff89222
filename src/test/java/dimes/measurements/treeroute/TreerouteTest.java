package dimes.measurements.treeroute;

import static org.junit.jupiter.api.Assertions.*;

import dimes.TestProperties;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.measurements.operation.TreerouteOp;
import dimes.measurements.results.TreerouteResults;
import dimes.measurements.treeroute.util.TreerouteCapability;
import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.message.RendezvousMessagesFactory;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.net.DirectPeerCommunicator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Task;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.StandInServer;

public class TreerouteTest {
	/**
	 * Shared by every operation built here; the first test passes the same "ex1" and "script1" to
	 * toXML.
	 */
	static final Task TASK = new Task("ex1", "script1", 1);

	@BeforeAll
	static void start() throws Exception {
		TestProperties.init();
		StandInServer.startAll();
		System.loadLibrary("treeroute");
	}

	static TreerouteAgent agent(int index) throws Exception {
		// The index is a global setting read while the agent is built and initialized, so each
		// agent keeps the index current at its own call and agents must be made one at a time.
		Measurements.setAgentIndex(index);
		TreerouteAgent agent = new TreerouteAgent();
		assertTrue(agent.initialize());
		return agent;
	}

	/** The messages the measurements log from now on. */
	public static Vector<String> measurementLog() {
		// A Vector's methods are synchronized, so the handler can add records from a logging
		// thread while the test reads the list; each call attaches one more handler to the shared
		// logger, and it stays attached.
		Vector<String> log = new Vector<>();
		Loggers.getMeasurementConsoleLogger().addHandler(new Handler() {
			public void publish(LogRecord record) { log.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		return log;
	}

	static TreerouteOp op(String peer, int role) {
		return new TreerouteOp(peer, "127.0.0.1", Protocol.UDP, 33435, 30000, TASK, null, role);
	}

	@Test
	void serverGetsTheClientsTreeroute() throws Exception {
		TreerouteAgent server = agent(100), client = agent(101);
		assertEquals("true", PropertiesBean.getProperty("init.policies.measurements.treeroute.ClientEnabled"));
		// the public address query answers, so the server role is open
		assertEquals("true", PropertiesBean.getProperty("init.policies.measurements.treeroute.ServerEnabled"));
		// The server role runs here and the client on the test thread, since both must be live at
		// once to measure between them.
		ExecutorService other = Executors.newSingleThreadExecutor();
		Future<TreerouteResults> served = other.submit(() -> server.execute(op("101", TreerouteOp.SERVER)));
		assertNotNull(client.execute(op("100", TreerouteOp.CLIENT)));

		// Waits at most 60 seconds for the server side; its XML must show the role, a clock
		// offset, the client's trace, round 3 and a hop at loopback.
		String xml = Measurements.toXML("ex1", "script1", "p", served.get(60, TimeUnit.SECONDS));
		assertTrue(xml.contains("<Role>SERVER</Role>"), xml);
		assertTrue(xml.contains("<clockOffset>"), xml);
		assertTrue(xml.contains("<clientDestTrace>"), xml);
		assertTrue(xml.contains("<round>3</round>"), xml);
		assertTrue(xml.contains("<hopAddressStr>127.0.0.1</hopAddressStr>"), xml);
		other.shutdown();
	}

	@Test
	void clientTakesTheAckAndListeningOfOneRelayReply() throws Exception {
		TreerouteAgent server = agent(106), client = agent(107);
		// no direct channel: the server's ack and 'listening' wait at the rendezvous server together
		server.registry.send(RendezvousMessagesFactory.ackMessage(server.treerouteAgent, client.treerouteAgent, "<tracerouteComplete/>"));
		server.registry.send(RendezvousMessagesFactory.sendMessage(server.treerouteAgent, client.treerouteAgent, "<listening/>"));
		// The override skips the direct channel and uses the registry itself as the communicator,
		// so every reply comes through the relay queue that was filled above.
		TreerouteClient relayed = new TreerouteClient(client.registry, client.treerouteAgent) {
			protected void establishConnection(AgentIndexedPeer peer, boolean initiator) {
				communicator = registry;
				messageFactory = new DIMESRendezvousMessagesFactory(agentPeer, peer);
			}
		};
		assertNotNull(relayed.execute(op("106", TreerouteOp.CLIENT)));
		// the client's tracerouteComplete, then its results
		List sent = ((MultiPeerResponse) server.registry.receive(client.treerouteAgent)).getChildResponses();
		assertTrue(((SinglePeerResponse) sent.get(1)).getData().contains("<clientDestTrace>"));
	}

	@Test
	void clientWhosePeerHangsUpAborts() throws Exception {
		// Logging is captured before the client starts, so the abort warning it logs is caught.
		Vector<String> warnings = measurementLog();
		AgentIndexedPeer self = new AgentIndexedPeer(111), peer = new AgentIndexedPeer(110);
		ExecutorService other = Executors.newSingleThreadExecutor();
		// The other thread accepts as peer 110 and stops the channel at once, so the client meets
		// a peer that is gone.
		other.submit(() -> { DirectPeerCommunicator.listen(peer, self).stop(); return null; });
		// No registry is given; the peer's address is set on the operation instead of being looked
		// up.
		TreerouteClient client = new TreerouteClient(null, self);
		TreerouteOp operation = op("110", TreerouteOp.CLIENT);
		operation.setPeerAddressIP("127.0.0.1");
		assertNull(client.execute(operation));
		assertTrue(warnings.contains("Measurement aborted."), warnings.toString());
		other.shutdown();
	}

	@Test
	void queryTreerouteCommandRegistersAgainAndGivesUp() throws Exception {
		TreerouteAgent agent = agent(104);
		// Logging out leaves the server without a record of agent 104, which forces the query to
		// register again.
		agent.registry.logout(agent.treerouteAgent);
		// unknown to the server: registers again, then gets its answer
		assertNotNull(agent.queryTreerouteCommand(new AgentIndexedPeer(104), 2).getPeerAgentAddress());
		// a peer nobody registered: null once the trials are used, or at once when interrupted
		assertNull(agent.queryTreerouteCommand(new AgentIndexedPeer(999), 1));
		// With the interrupt flag set, three trials must end in under 4000 ms, so the query gives
		// up instead of waiting out each trial.
		Thread.currentThread().interrupt();
		long start = System.currentTimeMillis();
		assertNull(agent.queryTreerouteCommand(new AgentIndexedPeer(999), 3));
		assertTrue(System.currentTimeMillis() - start < 4000);
	}

	@Test
	void capabilityDecidesTheRoles() {
		// With only the first two flags set, neither role is enabled, yet an unknown role number
		// such as 7 is enabled, and explain gives one entry for each of the four flags.
		TreerouteCapability none = new TreerouteCapability(true, true, false, false);
		assertFalse(none.isEnabled(TreerouteOp.SERVER) || none.isEnabled(TreerouteOp.CLIENT));
		assertTrue(none.isEnabled(7));
		assertEquals(4, none.explain().size());
		// With only the third flag set, the server role opens but the client role does not, and
		// the first explanation names the ISP.
		TreerouteCapability noSpoofing = new TreerouteCapability(false, false, true, false);
		assertTrue(noSpoofing.isEnabled(TreerouteOp.SERVER));
		assertFalse(noSpoofing.isEnabled(TreerouteOp.CLIENT));
		assertTrue(noSpoofing.explain().get(0).toString().contains("ISP"));
		assertTrue(new TreerouteCapability(false, true, true, true).isEnabled(TreerouteOp.CLIENT));
	}
}
