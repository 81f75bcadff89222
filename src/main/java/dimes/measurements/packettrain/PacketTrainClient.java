/*
 * Client side of the peer packet train. execute connects to the peer named by the operation,
 * confirms it with a syn exchange, then calls sendPackets to send the UDP train, and ends with a
 * syn that the server answers once it stopped receiving. sendPackets builds IPv4, UDP and payload
 * headers from this machine's public IP to the peer's public IP, passes them to the packet builder
 * and sends the packet through the network stack once per round. Once the try block is entered,
 * the finally block stops the communicator and closes the network stack whether the run succeeds,
 * aborts or throws.
 */
package dimes.measurements.packettrain;

import dimes.measurements.MeasurementType;
import dimes.measurements.P2PMeasurementExecution;
import dimes.measurements.Protocol;
import dimes.measurements.nio.MacLevelNetworkStack;
import dimes.measurements.nio.packet.Packet;
import dimes.measurements.nio.packet.PacketBuffer;
import dimes.measurements.nio.packet.builder.PacketBuilder;
import dimes.measurements.nio.packet.header.Header;
import dimes.measurements.nio.packet.header.IPv4Header;
import dimes.measurements.nio.packet.header.Payload;
import dimes.measurements.nio.packet.header.UDPHeader;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.results.PacketTrainResults;
import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.CommUtils;
import dimes.util.time.TimeUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;

public class PacketTrainClient extends P2PMeasurementExecution {
	private PacketBuilder packetBuilder = new PacketBuilder();
	private MacLevelNetworkStack networkStack;

	public PacketTrainClient(HttpProxiedPeerCommincator registry, AgentIndexedPeer agentPeer) {
		super(registry, agentPeer);
	}
	

	/**
	 * This is the main method, which executes the measurement.
	 * 
	 * @return the packets sent, or null when the run was aborted.
	 */
	public PacketTrainResults execute(PeerPacketTrainOp operation) {
		// Set before the try block, so its finally block always has a stack to close.
		networkStack = MacLevelNetworkStack.getInstance();
		AgentIndexedPeer peerPacketTrainAgent = operation.getPeerAgent();
		
		// Connect to peer's server....
		establishConnection(peerPacketTrainAgent, true);

		PacketTrainResults results;
		try
		{
			// Sync with server...
			logger.log(Level.INFO, "Synchronizing with Treeroute server...", "Communication");
			PeerMessageResponse synResponse = communicator.syn(peerPacketTrainAgent);

			// A response without syn ends the run; the finally block still stops the communicator
			// and closes the stack.
			if (!synResponse.isSyn())
			{
				logger.warning("Could not synchronize with Server.");
				logger.warning("Measurement aborted.");
				return null;
			}
			
			results = this.sendPackets(operation);

			logger.info("Synchronizing with Server to end measurement...");
			communicator.syn(peerPacketTrainAgent);
		}
		catch(Exception e) {
			logger.warning("Exception thrown while connecting Peer : " + e.getMessage());
			logger.warning("Measurement aborted.");
			e.printStackTrace();
			return null;
		}
		// Close the client socket.
		finally {
			this.communicator.stop();
			networkStack.close();
		}
		logger.fine("Measurement ended succesfully.");
		return results;
	}

	private PacketTrainResults sendPackets(PeerPacketTrainOp operation) throws IOException, InterruptedException {
		
		IPv4Header ipHeader = new IPv4Header();
		UDPHeader udpHeader = new UDPHeader();
		Payload payload = new Payload();

		InetAddress sourceIP;
		InetAddress destIP;

		// The source address comes from PublicIPInquirer; if either name cannot be resolved,
		// UnknownHostException goes up to execute, as a failed send does.
		sourceIP = InetAddress.getByName(PublicIPInquirer.queryMachineIP());
		destIP = InetAddress.getByName(operation.getPeerAgentAddress());

		PacketBuffer packetBuffer = new PacketBuffer(this.networkStack);
		Packet packet = null;
		
		// Set up the header for Ip header
		ipHeader.sourceIP = sourceIP;
		ipHeader.destIP = destIP;
		ipHeader.tos = 3;
		ipHeader.ttl = -128;
		// Set up the UDP header
		udpHeader.sourcePort = operation.getSourcePort();
		udpHeader.destPort = operation.getDestPort();
		
		// Set up the payload (packet size minus 28 bytes of IP and UDP headers)
		payload.addLoad(new byte[operation.getPacketSize() - 28]);
		
		// Build the packet
		
		 Header[] headerArray = { ipHeader, udpHeader, payload };
		 
		 packet = this.packetBuilder.buildPacket(headerArray);

		// Send it once a round, delay_usec apart
		PacketTrainResults results = new PacketTrainResults(MeasurementType.PEER_PACKETTRAIN, sourceIP.getHostAddress(),
			sourceIP.getHostAddress(), operation.getPeerAgentAddress(), destIP.getHostAddress(),
			CommUtils.ipToLong(destIP.getHostAddress()), operation.getNumberOfRobins(), Protocol.getName(Protocol.UDP),
			TimeUtils.getTimeStamp(), TimeUtils.getLocalTime(), operation.getDestPort() & 0xffff,
			operation.getPacketSize(), operation.getDelay_usec());
		for (int round = 0; round < operation.getNumberOfRobins(); round++) {
			results.addPacket(round, System.nanoTime());
			networkStack.send(packet);
			Thread.sleep(operation.getDelay_usec() / 1000, (operation.getDelay_usec() % 1000) * 1000);
		}
		return results;
	}
}
