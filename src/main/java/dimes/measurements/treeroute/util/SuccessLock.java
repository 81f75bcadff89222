package dimes.measurements.treeroute.util;

/**
 * A one-shot boolean lock: once released it stays released.
 * 
 */
public class SuccessLock {
	boolean success = false;

	/**
	 * constructs a new lock
	 */
	public SuccessLock() {
		super();
	}

	/**
	 * used to wait for the lock to be released.
	 */
	public synchronized void waitFor() {
		// The loop covers spurious wakeups. An interrupt is only printed, and waiting goes on
		// until release() is called.
		while (!success) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * releases a locked lock and turns it unlocked.
	 * 
	 */
	public synchronized void release() {
		success = true;
		notifyAll();
	}
}
