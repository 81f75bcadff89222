package dimes.measurements.treeroute;

import dimes.measurements.Measurements;
import dimes.measurements.P2PMeasurementExecution;
import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.message.DIMESRendezvousMessagesFactory;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;

/**
 * What the server and client roles of a treeroute measurement share: this machine's address,
 * the messages to the peer agent and the traceroutes.
 */
public class TreerouteRoleImpl extends P2PMeasurementExecution {
	protected final String selfIPAddress = PublicIPInquirer.queryMachineIP();
	/**
	 * Builds the messages to the peer of the connection last established.
	 */
	protected DIMESRendezvousMessagesFactory messageFactory;
	protected final Measurements measurementsMTR = new Measurements();

	public TreerouteRoleImpl(HttpProxiedPeerCommincator registry, AgentIndexedPeer agentPeer) {
		super(registry, agentPeer);
	}

	protected void establishConnection(AgentIndexedPeer peer, boolean initiator) {
		super.establishConnection(peer, initiator);
		messageFactory = new DIMESRendezvousMessagesFactory(agentPeer, peer);
	}
}
