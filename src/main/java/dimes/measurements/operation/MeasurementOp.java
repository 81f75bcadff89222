/*
 * Base for measurement operations. Subclasses supply execute(), which runs the measurement itself.
 * execute(Scheduler) passes the operation back to the scheduler, which decides how to run it. Both
 * constructors only forward the task, and optionally a date, to Operation.
 */
package dimes.measurements.operation;

import dimes.measurements.NoSuchOperationException;
import dimes.scheduler.Scheduler;
import dimes.scheduler.Task;

import java.util.Date;

public abstract class MeasurementOp extends Operation {
	/**
	 * Constructor of Operation
	 *
	 * @param task the task that contains this operation
	 */
	public MeasurementOp(Task task) {
		super(task);
	}

	/**
	 * Also passes a date to Operation's constructor; how that date is used is decided there.
	 */
	public MeasurementOp(Task task, Date date) {
		super(task, date);
	}

	/**
	 * execute the measurements. must be implemented by the subclass
	 *
	 * @return true if the measurement succeeded
	 */
	public abstract boolean execute();

	/**
	 * execute the operation after all conditions are satisfied. It should not check
	 * conditions on the operation.
	 *
	 * @param sched the scheduler who is responsible for executing this operation
	 * @return true if the operation has been executed
	 * @exception NoSuchOperationException - This function should only throw this exception
	 * if the scheduler does not support a particular operation.
	 */
	public boolean execute(Scheduler sched) throws NoSuchOperationException {
		// The scheduler receives this operation and picks how to run it; its boolean result is
		// returned unchanged.
		return sched.execute(this);
	}
}
