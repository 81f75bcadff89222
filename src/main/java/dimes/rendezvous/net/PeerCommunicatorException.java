/*
 * Wraps another exception as one checked failure type; getMessage and printStackTrace delegate to
 * the wrapped cause, so that cause must be non-null.
 */
package dimes.rendezvous.net;

/**
 * Wrapper class for indicating the occurrence of any kind of exception (wrapped) in a PeerCommuicator call.
 */
public class PeerCommunicatorException extends Exception  {
	private Exception cause;
	public PeerCommunicatorException(Exception e) {
		this.cause = e;
	}
	
	public void printStackTrace() {
		super.printStackTrace();
		cause.printStackTrace();
	}
	
	public String getMessage() {
		return this.cause.getMessage();
	}
}
