/*
 * Runs the server side of a treeroute measurement for a peer agent acting as client: the exchange
 * TreerouteClient.execute performs, from the other end. It waits for the client's channel,
 * exchanges a syn, acknowledges the client's tracerouteComplete message, announces it is listening,
 * receives the client's results and ends with a syn. The results it returns hold what the client
 * sent; the communicator is stopped on every exit path.
 */
package dimes.measurements.treeroute;

import dimes.measurements.Protocol;
import dimes.measurements.operation.TreerouteOp;
import dimes.measurements.results.TreerouteResults;
import dimes.measurements.treeroute.util.TreerouteResultsFormatter;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.CommUtils;
import dimes.util.time.TimeUtils;

import java.util.List;
import java.util.logging.Level;

public class TreerouteServer extends TreerouteRoleImpl
{
	public TreerouteServer(HttpProxiedPeerCommincator registry, AgentIndexedPeer treerouteAgentPeer)
	{
		super(registry, treerouteAgentPeer);
	}

	public TreerouteResults execute(TreerouteOp operation)
	{
		AgentIndexedPeer peerTreerouteAgent = operation.getPeerAgent();

		establishConnection(peerTreerouteAgent, false);

		TreerouteResults results = new TreerouteResults(TreerouteResults.SERVER, selfIPAddress,
				selfIPAddress, operation.getDestAddress(), operation.getDestAddress(),
				CommUtils.ipToLong(operation.getDestAddress()), TreerouteResultsFormatter.MAX_ROUNDS, Protocol.getName(Protocol.ICMP),
				TimeUtils.getTimeStamp(), TimeUtils.getLocalTime(), 0);

		try
		{
			logger.log(Level.INFO, "Synchronizing with Treeroute client...", "Communication");
			if (!communicator.syn(peerTreerouteAgent).isSyn())
			{
				return abort("Could not synchronize with Client.");
			}
			if (!communicator.receive(peerTreerouteAgent).isMessage())
			{
				return abort("Could not get 'tracerouteComplete' announcement.");
			}
			communicator.send(messageFactory.ackMessage("<tracerouteComplete/>"));
			communicator.send(messageFactory.sendMessage("<listening/>"));

			logger.info("Receiving data from TreerouteClient...");
			PeerMessageResponse resultsMessage = communicator.receive(peerTreerouteAgent);
			if (!resultsMessage.isMessage())
			{
				return abort("Could not get the client's results.");
			}
			results.setPeerResultsXML(messageData(resultsMessage));

			logger.info("Synchronizing with TreerouteClient to end measurement...");
			communicator.syn(peerTreerouteAgent);
		} catch (Exception e)
		{
			e.printStackTrace();
			return abort("Exception thrown while connecting Peer : " + e.getMessage());
		} finally
		{
			communicator.stop();
		}

		logger.fine("Measurement ended succesfully.");
		return results;
	}

	private TreerouteResults abort(String cause)
	{
		logger.warning(cause);
		logger.warning("Measurement aborted.");
		return null;
	}

	/**
	 * The data of a received message. Through the rendezvous server a receive answers with every
	 * message waiting, the client's last.
	 */
	private static String messageData(PeerMessageResponse response)
	{
		if (response instanceof MultiPeerResponse)
		{
			List messages = ((MultiPeerResponse) response).getChildResponses();
			response = (PeerMessageResponse) messages.get(messages.size() - 1);
		}
		return ((SinglePeerResponse) response).getData();
	}
}
