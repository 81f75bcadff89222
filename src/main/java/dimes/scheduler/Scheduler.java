package dimes.scheduler;

import dimes.measurements.operation.MeasurementOp;

import java.util.Date;

/**
 * Executes measurement operations one at a time, so that the measurements of
 * different tasks do not disturb each other. A timed operation with a date
 * is held back until that date.
 */
public class Scheduler {

	/**
	 * Runs the operation once the measurements before it have ended.
	 *
	 * @param op the operation
	 * @return the operation's result; false if waiting for its date was interrupted
	 */
	public synchronized boolean execute(MeasurementOp op) {
		Date date = op.getDate();
		if (op.isTimedOperation() && date != null) {
			long delay = date.getTime() - System.currentTimeMillis();
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return op.execute();
	}
}
