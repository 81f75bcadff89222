package dimes.rendezvous.net;

import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.message.response.PeerQueryResponse;
import dimes.rendezvous.peer.Peer;

/**
 * 
 * 
 * This interface contains methods which allow a peer (or the GeneralAgent) to register
 * with the {@code PeerRegistry} (e.g. Rendezvous), deregister (logout) and query the registry. 
 */

public interface PeerRegistryCommunicator {
	/**
	 * Registers the {@code peerDetails} with the peer registry.
	 * @param peerDetails
	 * @throws PeerCommunicatorException
	 */
	public void register(Peer peerDetails) throws PeerCommunicatorException;
	
	/**
	 * Queries the peer registry given a {@code PeerRegistryQuery}
	 * @param query
	 * @throws PeerCommunicatorException
	 */
	public PeerQueryResponse query(PeerRegistryQuery query) throws PeerCommunicatorException;
	
	/**
	 * Logs out {@code peerDetails} from the registry.
	 * @param peerDetails
	 * @throws PeerCommunicatorException
	 */
	public void logout(Peer peerDetails) throws PeerCommunicatorException;
}
