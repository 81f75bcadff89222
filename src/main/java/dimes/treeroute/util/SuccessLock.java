package dimes.treeroute.util;

/**
 * A simple lock: waitFor() blocks until release() has been called.
 */

public class SuccessLock {
	boolean success = false;

	public synchronized void waitFor () {
		//perform lock
		while (!success) {
			try {
				// Interrupts are logged and ignored, so only release() ends the wait.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void release () {
		success = true;
		notifyAll();
	}
}
