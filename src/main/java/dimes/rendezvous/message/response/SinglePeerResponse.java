package dimes.rendezvous.message.response;

/**
 * The response of one peer (or of the rendezvous server on its behalf).
 */
public class SinglePeerResponse implements PeerMessageResponse {

	/**
	 * A plain acknowledgement, returned by communicators whose requests need no reply.
	 */
	public static final SinglePeerResponse ACK_RESPONSE =
		new SinglePeerResponse("ack", null, new ResponseStatus(true, false, false, false, false), null);

	private ResponseStatus flags = new ResponseStatus();
	private String responseType;
	private String responseSource;
	private String data;

	/**
	 * A response with the flags, type and source of response; with null, one with no flags set.
	 */
	public SinglePeerResponse(PeerResponse response) {
		if (response != null) {
			flags.merge(response);
			responseType = response.getResponseType();
			if (response instanceof PeerMessageResponse) {
				responseSource = ((PeerMessageResponse) response).getResponseSource();
			}
		}
	}

	/**
	 * @param data the XML text of the message's data element, or null when it has none.
	 */
	public SinglePeerResponse(String responseType, String responseSource, ResponseStatus flags, String data) {
		this.responseType = responseType;
		this.responseSource = responseSource;
		this.flags = flags;
		this.data = data;
	}

	public void setFlags(ResponseStatus flags) {
		this.flags = flags;
	}

	public boolean isAck() {
		return flags.ack;
	}

	public boolean isSyn() {
		return flags.syn;
	}

	public boolean isMessage() {
		return flags.message;
	}

	public boolean isTimeoutExceeded() {
		return flags.timeoutExceeded;
	}

	public boolean isUnknownPeer() {
		return flags.unknownPeer;
	}

	public String getResponseType() {
		return responseType;
	}

	public String getResponseSource() {
		return responseSource;
	}

	/**
	 * @return the XML text the sending peer put in the message's data element, or null.
	 */
	public String getData() {
		return data;
	}
}
