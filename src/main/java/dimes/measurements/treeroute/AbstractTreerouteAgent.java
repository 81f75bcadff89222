/*
 * Coordinates a treeroute measurement on this agent. initialize wraps the supplied
 * StandardCommunicator in an HttpProxiedPeerCommincator, registers the agent peer, loads the NTP
 * server list and diagnoses local capability. execute then lets a subclass complete the operation
 * through finalizeMeasurementDetails and hands it to the server or client role by its role code.
 * Subclasses supply the logger, the agent peer and the finalize step, and can call
 * queryTreerouteCommand, which polls the rendezvous registry with exponential backoff. The
 * communicator, agent peer and both roles are created once in initialize and shared by every later
 * call.
 */
package dimes.measurements.treeroute;

import dimes.comm2server.StandardCommunicator;
import dimes.measurements.operation.TreerouteOp;
import dimes.measurements.results.TreerouteResults;
import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.measurements.treeroute.util.SpoofingInquirer;
import dimes.measurements.treeroute.util.TreerouteCapability;
import dimes.rendezvous.message.QueryFactory;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.message.response.NtpServerQeuryResponse;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.message.response.TreerouteQueryResponse;
import dimes.rendezvous.net.HttpProxiedPeerCommincator;
import dimes.rendezvous.net.PeerCommunicatorException;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.util.time.TimeSyncException;
import dimes.util.time.TimeSynchronizationManager;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class AbstractTreerouteAgent
{
	/**
	 * Both roles are built in initialize from the same registry and agent peer, and stay null
	 * until initialize reaches that step.
	 */
	private TreerouteServer		actAsServer;
	private TreerouteClient		actAsClient;
	protected HttpProxiedPeerCommincator		registry;
	/**
	 * Fixed at construction; initialize wraps it in registry, and each initialize attempt that
	 * gets that far wraps it again.
	 */
	private final StandardCommunicator				registryCommunicator;
	protected AgentIndexedPeer					treerouteAgent;
	
	protected Logger 		logger;
	/**
	 * Set only after every initialize step succeeds, so later calls skip the whole sequence; a
	 * failure leaves it false and the next call repeats every step from the start.
	 */
	private boolean 		initialized			= false;

	public static boolean	simulateReal		= true;

	protected abstract Logger getLogger();

	protected abstract AgentIndexedPeer getTreerouteAgent() throws Exception;

	/**
	 * Filled by diagnoseTreerouteCapability during initialize; execute reads it to decide whether
	 * the requested role may run.
	 */
	private TreerouteCapability	treerouteCapability;

	protected abstract boolean finalizeMeasurementDetails( TreerouteOp operation);
	
	public AbstractTreerouteAgent() throws MalformedURLException
	{
		this(new StandardCommunicator(HttpProxiedPeerCommincator.RENDEZVOUS_URL, StandardCommunicator.DIRECT_CONNECTION));
	}
	
	public AbstractTreerouteAgent(StandardCommunicator registryCommunicator)
	{
		this.registryCommunicator = registryCommunicator; 
	}

	/**
	 * Collects four flags and builds a TreerouteCapability from them. A failed time
	 * synchronization is caught and recorded as ntpFailed rather than aborting, so the address and
	 * spoofing checks still run. The capability is written to the properties file before it is
	 * returned.
	 */
	protected TreerouteCapability diagnoseTreerouteCapability()
	{
		boolean ntpFailed = false;
		boolean machineUnderNAT = false;
		boolean hasPublicIP = false;
		boolean spoofingEnabled = false;

		try
		{
			TimeSynchronizationManager.synchronize();
		}
		catch(TimeSyncException e)
		{
			ntpFailed = true;
			e.printStackTrace();
		}

		if(PublicIPInquirer.isPrivateIP( PublicIPInquirer.queryMachineIP())) 
		{
			machineUnderNAT = true;
		}
		
		if(PublicIPInquirer.queryPublicIP() != null) 
		{
			hasPublicIP = true;
		}

		if(SpoofingInquirer.getInstance().spoofingEnabled()) 
		{
			spoofingEnabled = true;
		}
		
		TreerouteCapability capability = 
			new TreerouteCapability(ntpFailed, machineUnderNAT, hasPublicIP, spoofingEnabled);

		capability.reportToPropertiesFile();
		return capability;
	}

	public TreerouteCapability getTreerouteCapability()
	{
		return treerouteCapability;
	}

	/**
	 * The steps must run in this order: the agent peer is needed to build the communicator, the
	 * communicator is needed by both roles and for registration, and the NTP server list is set
	 * before diagnoseTreerouteCapability calls synchronize. Any exception, including a subclass
	 * refusing to supply the agent peer, returns false.
	 */
	public boolean initialize()
	{
	    if (this.initialized) return true;
	    // The logger is taken outside the try block, so getLogger must return a usable logger or
	    // the next info call throws past the catch.
	    this.logger = getLogger();

	    logger.info("Initializing Treeroute.");

	    try
	    {
	    	treerouteAgent = getTreerouteAgent();

	    	registry = new HttpProxiedPeerCommincator(treerouteAgent, registryCommunicator);
	    	
	    	actAsServer = new TreerouteServer(registry, treerouteAgent);
	    	actAsClient = new TreerouteClient(registry, treerouteAgent);

	    	// Register
	    	logger.info("Registering Agent to service :" + treerouteAgent);
	    	registry.register(treerouteAgent);
	    	
	    	PeerRegistryQuery ntpQuery = QueryFactory.getNtpServersQuery(treerouteAgent);		
	    	// The cast assumes the registry answers an NTP query with an NtpServerQeuryResponse;
	    	// any other type throws ClassCastException, which the catch turns into a false return.
	    	NtpServerQeuryResponse ntpQueryResponse = (NtpServerQeuryResponse) registry.query(ntpQuery);
	    	TimeSynchronizationManager.setServersList(ntpQueryResponse.getServersList());
	    	
	    	treerouteCapability = diagnoseTreerouteCapability();
	    }
	    catch (Exception e)
	    {
	    	logger.warning("Could not initialize Treeroute measurement. cause :" + e.getMessage());
	    	e.printStackTrace();
	    	initialized = false;
	    	return false;
	    }
	    
		initialized = true;
		return true;
	}

	/**
	 * With a trial limit of Integer.MAX_VALUE, this in practice keeps polling until a response is
	 * accepted or a backoff sleep is interrupted.
	 */
	protected TreerouteQueryResponse queryTreerouteCommand()
	{
		return queryTreerouteCommand(false, null, Integer.MAX_VALUE);
	}
	
	protected TreerouteQueryResponse queryTreerouteCommand(AgentIndexedPeer peerAgent, int maxTrialsNum)
	{
		return queryTreerouteCommand(true, peerAgent, maxTrialsNum);
	}
	
	/**
	 * Returns the first response that is non-null, acknowledged, not timed out and not flagged as
	 * an unknown peer. It returns null if every trial fails or a sleep is interrupted. The wait
	 * doubles before each sleep and stops growing at 256 seconds: with maxTrialsNum 3, three
	 * failures sleep 4, 8 and 16 seconds, 28 in all, before null is returned.
	 */
	private TreerouteQueryResponse queryTreerouteCommand(boolean usePeerAgent, AgentIndexedPeer peerAgent, int maxTrialsNum)
	{
		// Exponentially backoff when need be
		int secondsToWait = 2; 
		boolean queryError = true;
		int trials = 0;

		TreerouteQueryResponse treerouteQResult = null;

		while (queryError && (++trials <= maxTrialsNum))
		{
			logger.info("Querying work from RendezvousServer... (Trial " + trials + ")");
			
			PeerRegistryQuery treerouteQuery;
			if(usePeerAgent)
			{
				treerouteQuery = QueryFactory.getTreerouteQuery(treerouteAgent, peerAgent);
			}
			else
			{	
				treerouteQuery = QueryFactory.getTreerouteQuery(treerouteAgent);
			}
			PeerQueryResponse queryResponse = null;
			
			try
			{
				// A communicator exception leaves queryResponse null, so it is handled like an
				// empty reply and retried.
				queryResponse = registry.query(treerouteQuery);
			}
			catch (PeerCommunicatorException e)
			{
				e.printStackTrace();
			}

			if(queryResponse == null ||
			   !queryResponse.isAck() || 
			     queryResponse.isTimeoutExceeded() ||
			     queryResponse.isUnknownPeer())
			{
				// Doubling starts from 2, so the first wait is 4 seconds; once 128 doubles to 256
				// the condition fails and the wait stays at 256.
				if(secondsToWait < 256)
				{
					secondsToWait *= 2;
				}
				String errorCause;
				if(queryResponse == null)
				{
					errorCause = "Query received empty";
				}
				else
				{
					// Any non-null failure that is not a timeout, including an unknown peer or a
					// missing ack, is logged as unparseable.
					errorCause = queryResponse.isTimeoutExceeded() ? 
						"Query exceeded" : "Query returned unparseable";
				}
				logger.warning("Error while Querying server :" + errorCause);
				logger.warning("Waiting for " + secondsToWait + " seconds...");
				// On an unknown-peer reply the agent registers again before the next trial; a
				// failed re-registration is only printed and the loop goes on.
				if(queryResponse != null && queryResponse.isUnknownPeer())
				{
					try
					{
						registry.register(treerouteAgent);
					}
					catch(PeerCommunicatorException e2)
					{
						e2.printStackTrace();
					}
				}
				
				try
				{
					Thread.sleep(secondsToWait * 1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
					// An interruption ends polling at once with null rather than retrying.
					return null;
				}
			}
			else
			{
				treerouteQResult = (TreerouteQueryResponse) queryResponse;
				queryError = false;
			}
		}

		return treerouteQResult;
	}

	/**
	 * Calls initialize on every run, which does nothing after the first success. Returns null if
	 * initialization or finalizeMeasurementDetails fails, if the capability check fails without an
	 * override, or if the role is neither 101 nor 202.
	 */
	public TreerouteResults execute(TreerouteOp operation)
	{
		if (!initialize()) return null;
		
		if(!finalizeMeasurementDetails(operation))
		{
			return null;
		}

		int role = operation.getRole();

		String treerouteRoleStr = (role == TreerouteOp.SERVER) ? 
			"SERVER" : (role == TreerouteOp.CLIENT) ? "CLIENT" : "UNKNOWN";
		logger.fine("Treeroute Execution role :" + treerouteRoleStr);

		// Uses the capability diagnosed at initialization; it is not diagnosed again for each run.
		if(!getTreerouteCapability().isEnabled(role))
		{
			logger.warning("Incapable of preforming Treeroute role:" + treerouteRoleStr);
			// With the override set, the reasons are not logged and the role runs despite the
			// failed check.
			if(!operation.overrideCapability())
			{
				Vector reasons = getTreerouteCapability().explain();
				int reasonNum = 0;
				for(Iterator i = reasons.iterator(); i.hasNext(); )
				{
					logger.warning("Reason #" + (++reasonNum) + ":" + i.next());
				}
				return null;
			}
			
			logger.warning("Overriding and Ignoring Incapability...");
		}
			
		switch (role)
		{
			case TreerouteOp.SERVER:
			{
				return actAsServer.execute(operation);
			}
			case TreerouteOp.CLIENT:
			{
				return actAsClient.execute(operation);
			}
			
			default:
			{
				return null;
			}
		}
	}
}
