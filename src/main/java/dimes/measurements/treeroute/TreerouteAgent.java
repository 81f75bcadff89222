/*
 * Concrete agent that takes its logger from Loggers and its peer identity from the agent index in
 * Measurements. Before each run it asks the registry, up to three times, for a treeroute command
 * about the operation's peer and copies the returned peer address into the operation.
 */
package dimes.measurements.treeroute;

import dimes.comm2server.StandardCommunicator;
import dimes.measurements.Measurements;
import dimes.measurements.operation.TreerouteOp;
import dimes.rendezvous.message.response.TreerouteQueryResponse;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.logging.Loggers;

import java.net.MalformedURLException;
import java.util.logging.Logger;

public class TreerouteAgent extends AbstractTreerouteAgent
{
	public TreerouteAgent( StandardCommunicator registryCommunicator)
	{
		super(registryCommunicator);
	}
	
	/**
	 * The implicit super() call uses the base class's default registry communicator.
	 */
	public TreerouteAgent() throws MalformedURLException { }

	public Logger getLogger()
	{
		return Loggers.getMeasurementConsoleLogger();
	}

	public AgentIndexedPeer getTreerouteAgent() throws Exception
	{
		// Throwing here makes initialize return false, so execute returns null until the index is
		// set.
		if (!Measurements.agentIndexSet()) { throw new Exception("Agent Index is not set yet."); }
		
		return new AgentIndexedPeer(Measurements.getAgentIndex());
	}

	protected boolean finalizeMeasurementDetails( TreerouteOp operation)
	{
		logger.info("Qurying server for measurement...");

		TreerouteQueryResponse query = queryTreerouteCommand(operation.getPeerAgent(), 3);
		if (query == null) return false;

		operation.setPeerAddressIP(query.getPeerAgentAddress());
		return true;
	}
}
