package dimes.util.time;

/**
 * Thrown when the clock cannot be synchronized with any time server.
 */
public class TimeSyncException extends Exception {
	public TimeSyncException(String message) {
		super(message);
	}
}
