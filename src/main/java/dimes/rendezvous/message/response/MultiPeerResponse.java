package dimes.rendezvous.message.response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A response holding the responses of several peers, such as every message the rendezvous
 * server had waiting for a receive. It carries its own flags and those of each child.
 */
public class MultiPeerResponse implements PeerMessageResponse {

	private final ResponseStatus flags;
	private final LinkedList childResponses;

	/**
	 * @param flags the flags of the response itself
	 * @param childResponses the SinglePeerResponses it holds
	 */
	public MultiPeerResponse(ResponseStatus flags, List childResponses) {
		this.flags = flags;
		this.childResponses = new LinkedList(childResponses);
		Iterator i = childResponses.iterator();
		while (i.hasNext()) {
			flags.merge((PeerResponse) i.next());
		}
	}

	/**
	 * @return the SinglePeerResponses held, in the order received.
	 */
	public List getChildResponses() {
		return childResponses;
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

	/**
	 * @return the children's types, separated by commas.
	 */
	public String getResponseType() {
		return join(true);
	}

	/**
	 * @return the children's sources, separated by commas.
	 */
	public String getResponseSource() {
		return join(false);
	}

	private String join(boolean types) {
		StringBuffer buffer = new StringBuffer();
		Iterator i = childResponses.iterator();
		while (i.hasNext()) {
			PeerMessageResponse child = (PeerMessageResponse) i.next();
			buffer.append(types ? child.getResponseType() : child.getResponseSource());
			if (i.hasNext()) {
				buffer.append(',');
			}
		}
		return buffer.toString();
	}
}
