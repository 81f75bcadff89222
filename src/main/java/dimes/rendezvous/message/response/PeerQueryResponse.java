package dimes.rendezvous.message.response;

/**
 * The registry's answer to a PeerRegistryQuery; its type is the query type answered.
 */
public class PeerQueryResponse extends SinglePeerResponse {

	public PeerQueryResponse(String queryType, String responseSource, ResponseStatus flags) {
		super(queryType, responseSource, flags, null);
	}
}
