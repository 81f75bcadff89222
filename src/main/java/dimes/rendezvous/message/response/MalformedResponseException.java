package dimes.rendezvous.message.response;

/**
 * Thrown when a reply of the rendezvous server or a peer's message cannot be read.
 */
public class MalformedResponseException extends Exception {

	public MalformedResponseException(String message) {
		super(message);
	}
}
