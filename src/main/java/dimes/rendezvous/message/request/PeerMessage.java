package dimes.rendezvous.message.request;

import dimes.rendezvous.peer.PeerGroup;

/**
 * A request addressed to a group of peers (syn, send, receive, fin...).
 */
public interface PeerMessage extends PeerRequest {

	/**
	 * @return the group the message is addressed to.
	 */
	public PeerGroup getDestPeerGroup();
}
