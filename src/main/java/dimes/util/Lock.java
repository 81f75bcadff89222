package dimes.util;

/**
 * A reusable lock one thread waits on until another releases it.
 * A release that comes before the wait is kept, so it is not lost; each wait
 * uses up one release.
 */
public class Lock {

	private boolean released = false;

	/**
	 * Blocks until the lock is released.
	 * @throws InterruptedException when the waiting thread is interrupted
	 */
	public synchronized void waitFor() throws InterruptedException {
		while (!released)
			wait();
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
