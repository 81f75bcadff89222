package dimes.scheduler;

import dimes.measurements.operation.MeasurementOp;
import dimes.util.properties.PropertiesBean;

import java.util.Date;

/**
 * Executes measurement operations one at a time, so that the measurements of
 * different tasks do not disturb each other. A timed operation with a date
 * is held back until that date, and each operation until a minute over the
 * measurement rate has passed since the one before it started.
 */
public class Scheduler {

	/** the least time between the starts of two operations, in milliseconds */
	private volatile long measurementGap;
	private long lastStart = 0;

	public Scheduler() {
		changeMeasurementRate();
	}

	/**
	 * Runs the operation once the measurements before it have ended.
	 *
	 * @param op the operation
	 * @return the operation's result; false if waiting for its turn was interrupted
	 */
	public synchronized boolean execute(MeasurementOp op) {
		Date date = op.getDate();
		long delay = lastStart + measurementGap - System.currentTimeMillis();
		if (op.isTimedOperation() && date != null)
			delay = Math.max(delay, date.getTime() - System.currentTimeMillis());
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return false;
			}
		}
		lastStart = System.currentTimeMillis();
		return op.execute();
	}

	/**
	 * Takes the measurement rate (operations a minute) stored in
	 * init.policies.measurementRate; without a usable rate the operations follow
	 * each other with no pause.
	 */
	public void changeMeasurementRate() {
		try {
			measurementGap = 60000 / Integer.parseInt(PropertiesBean.getProperty("init.policies.measurementRate"));
		} catch (Exception e) {
			measurementGap = 0;
		}
	}
}
