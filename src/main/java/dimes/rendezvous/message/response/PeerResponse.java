package dimes.rendezvous.message.response;

/**
 * A reply of the rendezvous server, or a message received from another peer.
 */
public interface PeerResponse {

	/**
	 * @return true if the request was acknowledged.
	 */
	public boolean isAck();

	/**
	 * @return true if the server waited for the request's timeout without anything to deliver.
	 */
	public boolean isTimeoutExceeded();

	/**
	 * @return true if the server does not know the sending peer, which should register again.
	 */
	public boolean isUnknownPeer();

	/**
	 * @return the name of the action the response carries (for example "syn", "send", "ack").
	 */
	public String getResponseType();
}
