/*
 * Fans each peer operation out to per-destination communicators on behalf of one source peer.
 * Direct communicators are keyed by destination, and each reads its socket channel with its own
 * worker; HTTP proxied communicators are keyed by the PeerGroup they reach. Each group operation
 * first walks the direct map, acting on keys the destination group contains, then the proxy map,
 * calling only proxies whose group overlaps the destination. start, stop and the setters reach
 * only the communicators registered at the time of the call.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.MultiPeerResponse;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.message.response.ResponseStatus;
import dimes.rendezvous.message.response.SinglePeerResponse;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;
import dimes.util.logging.Loggers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * This class implements a logical set of PeerCommunicators that communicate with the PeerGroup (or a subset
 * of the peer group) that is it responsible for communicating with.
 * 
 *
 */
public class PeerGroupCommunicator implements PeerCommunicator {

	private final Peer sourcePeer;
	/**
	 * Destination to DirectPeerCommunicator; the group loops cast each key to PeerGroup, so
	 * destinations added here must be PeerGroup instances.
	 */
	private HashMap directCommunications = new HashMap();
	/**
	 * PeerGroup to HttpProxiedPeerCommincator; a proxy is used whenever its group overlaps an
	 * operation's destination group.
	 */
	private HashMap proxiedCommunications = new HashMap();
	/**
	 * Union of both maps, kept so setDefaultTimeout and setTrialsNumber reach every communicator
	 * in one pass.
	 */
	private HashMap communications = new HashMap();
	
	/**
	 * Constructs a group of peer communicators that communicate to peers from {@code sourcePeer}
	 * @param sourcePeer
	 */
	public PeerGroupCommunicator(Peer sourcePeer) throws IOException {
		this.sourcePeer = sourcePeer;
		
		
	}
	

	/**
	 * Adds a direct connection to a Peer via {@code DirectPeerCommunicator}.
	 * @param destPeer
	 * @param directCommmunicator
	 */
	public void addCommunicator(Peer destPeer, DirectPeerCommunicator directCommmunicator) throws java.io.IOException {
		// Adding the same destination again replaces the earlier entry in both maps.
		this.directCommunications.put(destPeer, directCommmunicator);
		this.communications.put(destPeer, directCommmunicator);
		// The communicator's own worker already reads its socket channel; a second reader of the
		// channel would split its messages.
	}
	
	/**
	 * Adds a connection to a PeerGroup, which is proxied via the HTTP Communicator
	 * @param proxyCommunicator
	 */
	public void addProxiedCommunicator(PeerGroup matchingPeerGroup, HttpProxiedPeerCommincator proxyCommunicator) {
		// Keyed by group, so a second proxy for an equal group replaces the first in both maps.
		this.communications.put(matchingPeerGroup, proxyCommunicator);
		this.proxiedCommunications.put(matchingPeerGroup,proxyCommunicator);
	}
	
	public void start() {
		// Direct communicators get no start call of their own (their readers run from their
		// construction), only the proxies do.
		Iterator i = proxiedCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator comm = (PeerCommunicator) i.next();
			comm.start();
		}
	}
	public void stop() {
		// Proxies are stopped before the direct communicators.
		Iterator i = proxiedCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator comm = (PeerCommunicator) i.next();
			comm.stop();
		}
		i = directCommunications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator comm = (PeerCommunicator) i.next();
			comm.stop();
		}
	}
	
	
	public PeerMessageResponse syn(PeerGroup destGroup)  throws PeerCommunicatorException {
		ResponseStatus status = new ResponseStatus();
		
		//Iterate over direct communications
		Iterator i = this.directCommunications.keySet().iterator();
		PeerMessageResponse response = null;
		// First pass sends syn to every direct destination in destGroup, so all of them are
		// signalled before the second pass waits on receiveSyn.
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications.get(peer);
				directPeer.sendSyn();
			}
		}
		// receive responses
		// Iterate over direct communications
		i = this.directCommunications.keySet().iterator();
		 response = null;
		SinglePeerResponse result = new SinglePeerResponse(null);
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications.get(peer);
				response = directPeer.receiveSyn();
				// null when the peer's syn did not come within the timeout
				if (response != null) status.merge(response);
			}
		}
		
		// Iterate over indirect (proxied comms)
		i = this.proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			// Only the overlap is passed on: with destGroup {A,B,C} and a proxy group {B,C,D}, the
			// proxy is asked to syn {B,C}; a proxy group {E} gives an empty intersection and is
			// skipped.
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()) {
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator) proxiedCommunications.get(proxiedPeerGroup);
				response = proxyCommunicator.syn(intersectionGroup);
				// Each reply's flags, direct and proxied, are merged into status, which becomes the
				// flags of the returned result.
				status.merge(response);
			}
		}
		result.setFlags(status);
		return result;
	}

	public PeerMessageResponse send(PeerMessage message)  throws PeerCommunicatorException {
		//Iterate over direct communications
		Iterator i = this.directCommunications.keySet().iterator();
		// The destination comes from the message itself, so send needs no group argument.
		PeerGroup destGroup = message.getDestPeerGroup();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications.get(peer);
				directPeer.send(message);
			}
		}
		
		// Iterate over indirect (proxied comms)
		i = this.proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()) {
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator) proxiedCommunications.get(proxiedPeerGroup);
				// The overlap only decides whether this proxy is used; the message is forwarded
				// whole, carrying its own destination group.
				proxyCommunicator.send(message);
			}
		}
		// The constant ACK is returned whenever no exception occurred; a failure on one
		// communicator ends the loop, so later destinations are not sent to.
		return SinglePeerResponse.ACK_RESPONSE;
	}

	public PeerMessageResponse receive(PeerGroup destGroup)  throws PeerCommunicatorException {
		// Receive from direct communications
		Iterator i = this.directCommunications.keySet().iterator();
		LinkedList directResponses = new LinkedList();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (destGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications.get(peer);
				// Assumes each direct reply is a SinglePeerResponse; replies are appended in map
				// iteration order, which HashMap leaves unspecified.
				SinglePeerResponse peerResponse = (SinglePeerResponse) directPeer.receive(peer); 
				// null when nothing came within the timeout
				if (peerResponse != null) directResponses.addLast(peerResponse);
			}
		}
		// Receive from indirect (proxied comms)
		i = this.proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = destGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()) {
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator) proxiedCommunications.get(proxiedPeerGroup); 
				// The proxy is asked only for the overlapping peers, and its reply is cast to
				// MultiPeerResponse so its child responses can be appended one by one.
				MultiPeerResponse peerResponse =  (MultiPeerResponse) proxyCommunicator.receive(intersectionGroup);
				directResponses.addAll(peerResponse.getChildResponses());
			}
		}
		// The caller gets every reply collected, direct and proxied, with their flags merged.
		return new MultiPeerResponse(new ResponseStatus(), directResponses);
		
	}

	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup)  throws PeerCommunicatorException {
		// The send response is ignored; if send throws, receive is never attempted.
		this.send(message);
		return this.receive(destGroup);
	}

	public PeerMessageResponse fin(PeerGroup finGroup)  throws PeerCommunicatorException {
		//Iterate over direct communications
		Iterator i = this.directCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup peer = (PeerGroup) i.next();
			if (finGroup.contains(peer)) {
				DirectPeerCommunicator directPeer = (DirectPeerCommunicator) directCommunications.get(peer);
				// Each direct communicator is told to finish with its own key as the group.
				directPeer.fin(peer);
			}
		}
		
		// Iterate over indirect (proxied comms)
		i = this.proxiedCommunications.keySet().iterator();
		while (i.hasNext()) {
			PeerGroup proxiedPeerGroup = (PeerGroup) i.next();
			PeerGroup intersectionGroup = finGroup.intersection(proxiedPeerGroup);
			if (!intersectionGroup.isEmpty()) {
				HttpProxiedPeerCommincator proxyCommunicator = (HttpProxiedPeerCommincator) proxiedCommunications.get(proxiedPeerGroup);
				// Proxies receive fin only for the part of finGroup they overlap.
				proxyCommunicator.fin(intersectionGroup);
			}
		}
		
		return SinglePeerResponse.ACK_RESPONSE;
	}

	public void setDefaultTimeout(int defaultTimeoutMillisecs) {
		// Pushes the value to every communicator registered now, direct and proxied alike;
		// communicators added later keep their own values.
		Iterator i = this.communications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator comm = (PeerCommunicator) i.next();
			comm.setDefaultTimeout(defaultTimeoutMillisecs);
		}
		

	}

	public void setTrialsNumber(int numberOfTrials) {
		// Same single pass as setDefaultTimeout; communicators added later are not updated.
		Iterator i = this.communications.values().iterator();
		while (i.hasNext()) {
			PeerCommunicator comm = (PeerCommunicator) i.next();
			comm.setTrialsNumber(numberOfTrials);
		}

	}
	
	public Logger getLogger() {
		// Obtained from the same Loggers call that HttpProxiedPeerCommincator uses.
		return Loggers.getMeasurementConsoleLogger();
		
	}

}
