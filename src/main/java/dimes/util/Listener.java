package dimes.util;

/**
 * The interface of a class that wants to be told of an {@link Announcer}'s events.
 */
public interface Listener {
	/**
	 * @param source the announcer that fired the event
	 */
	public void listen(Object source);
}
