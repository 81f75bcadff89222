package dimes.util;

/**
 * A reusable lock one thread waits on until another releases it.
 * A release that comes before the wait is kept, so it is not lost; each wait
 * uses up one release.
 */
public class Lock {

	private boolean released = false;

	/**
	 * Blocks until the lock is released. An interrupt is printed and the wait goes on.
	 */
	public synchronized void waitFor() {
		while (!released)
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		released = false;
	}//waitFor

	/**
	 * Releases the thread waiting on this lock.
	 */
	public synchronized void release() {
		released = true;
		notifyAll();
	}//release
}//Lock
