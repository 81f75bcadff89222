package dimes.measurements;

import dimes.rendezvous.net.DirectPeerCommunicator;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.net.PeerCommunicator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.logging.Loggers;

import java.util.logging.Logger;

/**
 * Base of the measurements two agents run together. establishConnection opens the channel
 * to the peer agent; the measurement then talks to the peer through communicator.
 */
public class P2PMeasurementExecution {
	protected Logger logger = Loggers.getMeasurementConsoleLogger();
	/**
	 * The channel to the peer agent, set by establishConnection.
	 */
	protected PeerCommunicator communicator;
	/**
	 * The rendezvous server, used when no direct channel can be made.
	 */
	protected final HttpProxiedPeerCommincator registry;
	/**
	 * This agent.
	 */
	protected final AgentIndexedPeer agentPeer;

	public P2PMeasurementExecution(HttpProxiedPeerCommincator registry, AgentIndexedPeer agentPeer) {
		this.registry = registry;
		this.agentPeer = agentPeer;
	}

	/**
	 * Opens a direct channel to the peer: the initiator connects to it, the other side
	 * listens until the peer connects. When no direct channel can be made, the peers talk
	 * through the rendezvous server.
	 *
	 * @param peer the peer agent
	 * @param initiator true on the side that connects
	 */
	protected void establishConnection(AgentIndexedPeer peer, boolean initiator) {
		try {
			communicator = initiator ? DirectPeerCommunicator.connect(agentPeer, peer)
				: DirectPeerCommunicator.listen(agentPeer, peer);
			logger.fine("Direct channel to " + peer + " open.");
		} catch (Exception e) {
			logger.warning("Could not open a direct channel to " + peer + " (" + e.getMessage()
				+ "), communicating through the rendezvous server.");
			communicator = registry;
		}
	}
}
