package dimes.rendezvous.message.response;

/**
 * The flags of a response. Merging adds the flags of another response, so a group response
 * carries every flag one of its parts carries.
 */
public class ResponseStatus {

	boolean ack;
	boolean syn;
	boolean message;
	boolean timeoutExceeded;
	boolean unknownPeer;

	public ResponseStatus() {
	}

	public ResponseStatus(boolean ack, boolean syn, boolean message, boolean timeoutExceeded, boolean unknownPeer) {
		this.ack = ack;
		this.syn = syn;
		this.message = message;
		this.timeoutExceeded = timeoutExceeded;
		this.unknownPeer = unknownPeer;
	}

	/**
	 * Sets every flag that is set in response.
	 */
	public void merge(PeerResponse response) {
		ack |= response.isAck();
		timeoutExceeded |= response.isTimeoutExceeded();
		unknownPeer |= response.isUnknownPeer();
		if (response instanceof PeerMessageResponse) {
			syn |= ((PeerMessageResponse) response).isSyn();
			message |= ((PeerMessageResponse) response).isMessage();
		}
	}
}
