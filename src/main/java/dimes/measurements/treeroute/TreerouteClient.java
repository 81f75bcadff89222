/*
 * Runs the client side of a treeroute measurement against a peer agent acting as server. execute
 * connects to the peer, exchanges a syn, traceroutes to the destination and to the server with
 * MTR, tells the server the traceroutes are done and waits for its next message. It then runs the
 * native executeTreeroute to fill an array of hosts. formatMeasurementXML packs the traceroutes,
 * hosts and clock values, which are sent to the server before a closing syn, and the communicator
 * is stopped on every exit path.
 */
package dimes.measurements.treeroute;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.measurements.operation.TreerouteOp;
import dimes.measurements.results.PingTracerouteResults;
import dimes.measurements.results.Results;
import dimes.measurements.results.SimpleNetHost;
import dimes.measurements.results.TreerouteClientResults;
import dimes.measurements.results.TreerouteResults;
import dimes.measurements.treeroute.util.TreerouteResultsFormatter;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Priority;
import dimes.util.CommUtils;
import dimes.util.properties.PropertiesBean;
import dimes.util.time.TimeSynchronizationManager;
import dimes.util.time.TimeUtils;

import java.sql.Timestamp;
import java.util.logging.Level;

public class TreerouteClient extends TreerouteRoleImpl
{
	/**
	 * Native routine whose results are read back from the supplied hosts' isValid flags, so every
	 * array slot must hold a SimpleNetHost before the call.
	 */
	public native void executeTreeroute(SimpleNetHost[] netHosts, String serverAddress,
										String destAddress, int maxTTL);
	
	public TreerouteClient(HttpProxiedPeerCommincator registry, AgentIndexedPeer treerouteAgentPeer)
	{
		super(registry, treerouteAgentPeer);
	}


	public TreerouteResults execute(TreerouteOp operation)
	{
		AgentIndexedPeer peerTreerouteAgent = operation.getPeerAgent();

		/* create results from a client's point of view */

		establishConnection(peerTreerouteAgent, true);

		// Read once, these values go both into the returned results and into the XML sent to the
		// server, so both carry the same numbers.
		int clockOffset = TimeSynchronizationManager.getClockOffsetMSec();
		int clockError = TimeSynchronizationManager.getClockErrorMSec();

		Timestamp ts = TimeUtils.getTimeStamp();
		String localTime = TimeUtils.getLocalTime();
		// The own IP address fills both source fields, and the destination address fills both
		// destination fields.
		TreerouteClientResults results = new TreerouteClientResults(selfIPAddress, 
				selfIPAddress, operation.getDestAddress(), operation.getDestAddress(), 
				CommUtils.ipToLong(operation.getDestAddress()), TreerouteResultsFormatter.MAX_ROUNDS, Protocol.getName(Protocol.ICMP), 
				ts, localTime, 0);
			
		results.setMyAgentClockOffset(clockOffset);
		results.setMyAgentClockError(clockError);

		try
		{
			logger.log(Level.INFO, "Synchronizing with Treeroute server...", "Communication");
			PeerMessageResponse synResponse = communicator.syn(peerTreerouteAgent);
			// Without a syn reply the run stops before any traceroute and returns null; the
			// finally block still stops the communicator.
			if (!synResponse.isSyn())
			{
				logger.warning("Could not synchronize with Server.");
				logger.warning("Measurement aborted.");
				return null;
			}
			
			/* before p2p measurement, mtr to the server & dest */
			logger.log(Level.FINE, "Performing tracerout to Dest address:" + operation.getDestAddress() + "...", "Native");

			PingTracerouteResults destTracerouteResult = 
				measurementsMTR.executeMTR(operation.getDestAddress(), MeasurementType.TRACEROUTE, 1, Protocol.UDP, 34564);

			logger.log(Level.FINE, "Performing tracerout to Server address:" + operation.getPeerAgentAddress() + "...", "Native");

			PingTracerouteResults serverTracerouteResult = 
				measurementsMTR.executeMTR(operation.getPeerAgentAddress(), MeasurementType.TRACEROUTE, 1, Protocol.UDP, 34564);

			results.setDestTraceResults(destTracerouteResult);
			results.setPeerAgentTraceResults(serverTracerouteResult);

			/* announce to TreerouteAgent that traceroute is complete */

			PeerMessage tracerouteCompleteMessage = messageFactory.sendReceiveMessage("<tracerouteComplete/>\n"); 
			PeerMessageResponse tracerouteSyn = communicator.
				sendReceive(tracerouteCompleteMessage, peerTreerouteAgent); 

			// From here on a failed handshake returns the partial results, which already hold both
			// traceroutes but no treeroute data, instead of null.
			if (!tracerouteSyn.isAck())
			{
				logger.warning("Could not synchronize traceroute information.");
				logger.warning("Measurement aborted.");
				return results;
			}
									
			// Blocks until the server sends a message; any message is accepted, since only
			// isMessage is checked. Through the rendezvous server the reply above may already
			// hold it after the ack.
			PeerMessageResponse servlerListening = tracerouteSyn instanceof MultiPeerResponse
				&& ((MultiPeerResponse) tracerouteSyn).getChildResponses().size() > 1
				? tracerouteSyn : communicator.receive(peerTreerouteAgent);
			if (!servlerListening.isMessage())
			{
				logger.warning("Could not get 'listening' announcement."); 
				logger.warning("Measurement aborted."); 
				return results;
			}
			
			// The native run probes a few hops past the destination route's length, capped at 49:
			// a 12-hop route gives 15, and 46 or more hops give 49.
			int maxTTL = Math.min(49, destTracerouteResult.getRawVector().size() + 3);
			logger.log(Level.FINE, "Executin Native treeroute client code with max TTL:" +
					maxTTL + "...", "Native");

			// Each of the 200 slots gets its own object so that neither the native call nor the
			// logging loop meets a null element.
			SimpleNetHost[] netHosts = new SimpleNetHost[200];
			for(int i=0; i<200; i++)
			{
				netHosts[i] = new SimpleNetHost();
			}
			
			executeTreeroute(netHosts, operation.getPeerAgentAddress(), operation.getDestAddress(), maxTTL);

			/* the following is used for validation only, will not be sent */
			for (int i = 0; i < 200; i++)
			{
				if (netHosts[i].isValid) logger.fine(netHosts[i].toString());
			}

			logger.info("Transferring data to TreerouteServer...");

			String treerouteXML = formatMeasurementXML(operation, 
					serverTracerouteResult, destTracerouteResult, netHosts, clockOffset, clockError);
			
			PeerMessage resultsMessage = messageFactory.sendMessage(treerouteXML);
			// The results are sent without waiting for a reply, and the reply to the closing syn
			// is not checked either.
			communicator.send(resultsMessage);
					
			logger.info("Synchronizing with TreerouteServer to end measurement...");
			
			communicator.syn(peerTreerouteAgent);
			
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

	/**
	 * Builds the XML sent to the server. Each trace is wrapped by Measurements.toXML with the
	 * containing task's experiment id, script id and priority name, and the treeroute element
	 * holds the clock offset, clock error and the hosts formatted by TreerouteResultsFormatter.
	 */
	private String formatMeasurementXML(TreerouteOp operation,
			Results serverTracerouteResult, Results destTracerouteResult,
			SimpleNetHost[] netHosts, int clockOffset, int clockError)
	{
		String exID = operation.getContainingTask().getExID();
		String scriptId = operation.getContainingTask().getID();
		String priority = Priority.getName(operation.getContainingTask().getPriority());
		String serverTraceXml = Measurements.toXML(exID, scriptId, priority, serverTracerouteResult);		
		String destTraceXml = Measurements.toXML(exID, scriptId, priority, destTracerouteResult);
		String treeroutXml = TreerouteResultsFormatter.toXML(netHosts, "\t\t\t");
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\t\t<clientServerTrace>\n");
		buffer.append(serverTraceXml);
		buffer.append("\t\t</clientServerTrace>\n");
		buffer.append("<clientDestTrace>\n");
		buffer.append(destTraceXml);
		buffer.append("</clientDestTrace>\n");
		buffer.append("\t<treeroute>\n");
		buffer.append("\t\t<clockOffset>").append(clockOffset).append("</clockOffset>\n");
		buffer.append("\t\t<clockError>").append(clockError).append("</clockError>\n");
		buffer.append("\t\t<RawDetails>\n");
		buffer.append(treeroutXml);
		buffer.append("\t\t</RawDetails>\n");
		buffer.append("\t</treeroute>\n");

		return buffer.toString();
	}

	/**
	 * Standalone check of the native routine: it loads the properties and both native libraries,
	 * then calls executeTreeroute with 200 blank hosts and a max TTL of 10, with null registry and
	 * peer.
	 */
	public static void main(String[] args)
	{
		PropertiesBean.init(
		"C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\conf\\developmentProperties.xml");  

		System.load("C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\resources\\treeroute.dll"); 
		System.load("C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\resources\\MTR.dll");
		
		System.out.println("C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\conf\\developmentProperties.xml");  
		System.out.println("C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\resources\\treeroute.dll"); 
		System.out.println("C:\\work\\eclipse3.1\\workspace\\DevelopmentAgent\\resources\\MTR.dll");
		
		SimpleNetHost[] netHosts = new SimpleNetHost[200];
		for(int i=0; i<200; i++)
		{
			netHosts[i] = new SimpleNetHost();
		}	
		
		TreerouteClient client = new TreerouteClient(null, null);
		client.executeTreeroute(netHosts, "203.0.113.22", "100.100.100.100", 10);
	}

}
