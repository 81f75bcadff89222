package dimes.comm2server;

/**
 * Thrown when a server cannot be reached or does not answer a request.
 */
public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
