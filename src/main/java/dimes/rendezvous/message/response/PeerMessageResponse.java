package dimes.rendezvous.message.response;

/**
 * A response to a message exchanged with peers: a syn, a data message, or an acknowledgement.
 */
public interface PeerMessageResponse extends PeerResponse {

	/**
	 * @return true if the response carries a syn.
	 */
	public boolean isSyn();

	/**
	 * @return true if the response carries data sent by a peer.
	 */
	public boolean isMessage();

	/**
	 * @return the name of the peer the response comes from.
	 */
	public String getResponseSource();
}
