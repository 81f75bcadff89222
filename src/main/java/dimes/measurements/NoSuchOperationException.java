package dimes.measurements;

/**
 * Thrown when a scheduler does not support a particular operation.
 */
public class NoSuchOperationException extends Exception {
	public NoSuchOperationException(String message) {
		super(message);
	}
}
