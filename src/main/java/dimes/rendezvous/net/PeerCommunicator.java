/*
 * Declares what a peer communicator offers: syn, send, receive, sendReceive and fin exchanges
 * addressed to peer groups, each returning a PeerMessageResponse or failing with
 * PeerCommunicatorException, plus timeout, retry and lifecycle settings.
 */
package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.response.PeerMessageResponse;
import dimes.rendezvous.peer.PeerGroup;

import java.util.logging.Logger;

/**
 * A communicator with peers, possibly grouped by PeerGroup.
 * 
 * 
 */
public interface PeerCommunicator {
	
	/**
	 * Syn message sent to an entire group
	 * 
	 * @param destGroup
	 * @throws PeerCommunicatorException
	 */
	public PeerMessageResponse syn(PeerGroup destGroup) throws PeerCommunicatorException;
	public PeerMessageResponse send(PeerMessage message) throws PeerCommunicatorException;
	public PeerMessageResponse receive(PeerGroup sourceGroup) throws PeerCommunicatorException;
	public PeerMessageResponse sendReceive(PeerMessage message, PeerGroup destGroup) throws PeerCommunicatorException;
	public PeerMessageResponse fin(PeerGroup finGroup) throws PeerCommunicatorException;	
	
	/**
	 * The value is in milliseconds.
	 */
	public void setDefaultTimeout(int defaultTimeoutMillisecs);
	/**
	 * Number of attempts per request; PeerGroupCommunicator pushes the same value to every
	 * communicator it holds.
	 */
	public void setTrialsNumber(int numberOfTrials);

	/**
	 * Called before exchanges begin; PeerGroupCommunicator uses it to start its direct worker and
	 * its proxies.
	 */
	public void start();
	
	/**
	 * Stops this communicator from performing anymore transactions
	 * with the peer(s).
	 */
	public void stop();
	
	/**
	 * Returns the logger used by this Peer Communicator.
	 */
	public Logger getLogger();
}
