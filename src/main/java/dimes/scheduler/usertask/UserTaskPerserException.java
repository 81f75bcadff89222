package dimes.scheduler.usertask;

/**
 * Thrown when a user task's source cannot be read or holds a bad command.
 */
public class UserTaskPerserException extends Exception {
	public UserTaskPerserException(String message) {
		super(message);
	}
}
