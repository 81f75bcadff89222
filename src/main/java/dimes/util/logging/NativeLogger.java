package dimes.util.logging;

/**
 * The interfce of a native logger
 * that gets native log messages.
 *
 */
public interface NativeLogger {
	/**
	 * Receives a message together with the name of its native source.
	 */
	public void log(String source, String message);
}
