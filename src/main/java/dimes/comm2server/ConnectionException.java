package dimes.comm2server;

/**
 * Thrown when a server cannot be reached or does not answer a request. An IOException, since
 * callers that only pass on IOException (HttpJSlingProvider.send) use StandardCommunicator too.
 */
public class ConnectionException extends java.io.IOException {
	public ConnectionException(String message) {
		super(message);
	}
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
