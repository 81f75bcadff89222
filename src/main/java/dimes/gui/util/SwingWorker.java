package dimes.gui.util;

/**
 * Runs a long job off the event thread: subclasses put the job in construct(),
 * and start() runs it on a thread of its own.
 */
public abstract class SwingWorker {

	/**
	 * The job; runs on the worker thread.
	 * @return the job's result
	 */
	public abstract Object construct();

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}, "SwingWorker").start();
	}//start
}//SwingWorker
