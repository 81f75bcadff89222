/*
 * Server side of the peer packet train; it takes the same communicator and agent peer as the
 * client and passes both to P2PMeasurementExecution. execute waits for the client's channel,
 * answers its syn, receives the train on the operation's destination port until its rounds came
 * or the operation's timeout passed, and ends with a syn. The communicator is stopped on every exit
 * path.
 */
package dimes.measurements.packettrain;

import dimes.measurements.MeasurementType;
import dimes.measurements.P2PMeasurementExecution;
import dimes.measurements.Protocol;
import dimes.measurements.operation.PeerPacketTrainOp;
import dimes.measurements.results.PacketTrainResults;
import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.CommUtils;
import dimes.util.time.TimeUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public class PacketTrainServer extends P2PMeasurementExecution {
	
	public PacketTrainServer(HttpProxiedPeerCommincator registry, AgentIndexedPeer agentPeer) {
		super(registry, agentPeer);
	}

	/**
	 * This is the main method, which executes the measurement.
	 *
	 * @return the packets that arrived, or null when the run was aborted.
	 */
	public PacketTrainResults execute(PeerPacketTrainOp operation) {
		AgentIndexedPeer peerPacketTrainAgent = operation.getPeerAgent();

		establishConnection(peerPacketTrainAgent, false);

		String selfIP = PublicIPInquirer.queryMachineIP();
		PacketTrainResults results = new PacketTrainResults(MeasurementType.PEER_PACKETTRAIN,
				operation.getPeerAgentAddress(), operation.getPeerAgentAddress(), selfIP, selfIP,
				CommUtils.ipToLong(selfIP), operation.getNumberOfRobins(), Protocol.getName(Protocol.UDP),
				TimeUtils.getTimeStamp(), TimeUtils.getLocalTime(), operation.getDestPort() & 0xffff,
				operation.getPacketSize(), operation.getDelay_usec());

		try (DatagramSocket socket = new DatagramSocket(operation.getDestPort() & 0xffff))
		{
			logger.log(Level.INFO, "Synchronizing with packet train client...", "Communication");
			if (!communicator.syn(peerPacketTrainAgent).isSyn())
			{
				logger.warning("Could not synchronize with Client.");
				logger.warning("Measurement aborted.");
				return null;
			}

			long end = System.currentTimeMillis() + operation.getTimeout();
			for (int round = 0; round < operation.getNumberOfRobins() && System.currentTimeMillis() < end; round++)
			{
				DatagramPacket datagram = new DatagramPacket(new byte[65536], 65536);
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				try
				{
					socket.receive(datagram);
				} catch (SocketTimeoutException e)
				{
					break;
				}
				results.addArrival(round, datagram.getLength(), System.nanoTime());
			}

			logger.info("Synchronizing with packet train client to end measurement...");
			communicator.syn(peerPacketTrainAgent);
		} catch (Exception e)
		{
			logger.warning("Exception thrown while connecting Peer : " + e.getMessage());
			logger.warning("Measurement aborted.");
			e.printStackTrace();
			return null;
		} finally
		{
			communicator.stop();
		}
		logger.fine("Measurement ended succesfully.");
		return results;
	}
}
