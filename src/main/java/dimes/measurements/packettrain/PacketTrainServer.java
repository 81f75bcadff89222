/*
 * Server side of the peer packet train; it takes the same communicator and agent peer as the
 * client and passes both to P2PMeasurementExecution.
 */
package dimes.measurements.packettrain;

import dimes.measurements.P2PMeasurementExecution;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;

public class PacketTrainServer extends P2PMeasurementExecution {
	
	public PacketTrainServer(HttpProxiedPeerCommincator registry, AgentIndexedPeer agentPeer) {
		super(registry, agentPeer);
	}

	/**
	 * This is the main method, which executes the measurement.
	 */
	public void execute() {
		
	}
}
