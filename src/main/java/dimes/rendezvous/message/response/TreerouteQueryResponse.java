package dimes.rendezvous.message.response;

/**
 * The registry's answer to a Treeroute query: the IP address the peer agent registered with.
 */
public class TreerouteQueryResponse extends PeerQueryResponse {

	private final String peerAgentAddress;

	public TreerouteQueryResponse(String queryType, String responseSource, ResponseStatus flags, String peerAgentAddress) {
		super(queryType, responseSource, flags);
		this.peerAgentAddress = peerAgentAddress;
	}

	/**
	 * @return the peer agent's IP address, or null when the answer names none.
	 */
	public String getPeerAgentAddress() {
		return peerAgentAddress;
	}
}
