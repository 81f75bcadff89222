package dimes.util;

/**
 * The interface of a component that displays messages published to it.
 */
public interface DipslayServer {
	public void publish(String message);
}
