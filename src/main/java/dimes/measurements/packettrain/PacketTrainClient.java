/*
 * Client side of the peer packet train. execute connects to the peer named by the operation,
 * confirms it with a syn exchange, then calls sendPackets to prepare the UDP train packet.
 * sendPackets builds IPv4, UDP and payload headers from this machine's public IP to the peer's
 * public IP and passes them to the packet builder. Once the try block is entered, the finally
 * block stops the communicator and closes the network stack whether the run succeeds, aborts or
 * throws.
 */
package dimes.measurements.packettrain;

import dimes.measurements.P2PMeasurementExecution;
import dimes.measurements.nio.MacLevelNetworkStack;
import dimes.measurements.nio.packet.Packet;
import dimes.measurements.nio.packet.PacketBuffer;
import dimes.measurements.nio.packet.builder.PacketBuilder;
import dimes.measurements.nio.packet.header.Header;
import dimes.measurements.nio.packet.header.IPv4Header;
import dimes.measurements.nio.packet.header.Payload;
import dimes.measurements.nio.packet.header.UDPHeader;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;

import java.net.InetAddress;
import java.net.UnknownHostException;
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
	 * @return always null.
	 */
	public Object execute(PeerPacketTrainOp operation) {
		// Set before the try block, so its finally block always has a stack to close.
		networkStack = MacLevelNetworkStack.getInstance();
		AgentIndexedPeer peerPacketTrainAgent = operation.getPeerAgent();
		
		// Connect to peer's server....
		establishConnection(peerPacketTrainAgent, true);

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
			
			this.sendPackets(operation);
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
		// Returns null on every path, so the log is the only sign of whether the run succeeded.
		return null;
	}

	private void sendPackets(PeerPacketTrainOp operation) throws UnknownHostException {
		
		IPv4Header ipHeader = new IPv4Header();
		UDPHeader udpHeader = new UDPHeader();
		Payload payload = new Payload();

		InetAddress sourceIP;
		InetAddress destIP;

		// The source address comes from PublicIPInquirer; if either name cannot be resolved,
		// UnknownHostException goes up to execute.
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

	}
}
