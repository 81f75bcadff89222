package dimes.measurements.operation;

import dimes.measurements.NoSuchOperationException;
import dimes.scheduler.Scheduler;
import dimes.scheduler.Task;

import java.util.Date;

/**
 * Something the scheduler runs for a task. A timed operation may carry the
 * date it is due; the scheduler holds it back until then.
 */
public abstract class Operation {
	private final Task containingTask;
	private final Date date;

	/**
	 * @param task the task that contains this operation
	 */
	public Operation(Task task) {
		this(task, null);
	}

	/**
	 * @param task the task that contains this operation
	 * @param date when a timed operation is due; null runs it at once
	 */
	public Operation(Task task, Date date) {
		this.containingTask = task;
		this.date = date;
	}

	public Task getContainingTask() {
		return containingTask;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Executes the operation through the scheduler.
	 *
	 * @return true if the operation has been executed
	 * @exception NoSuchOperationException if the scheduler does not support it
	 */
	public abstract boolean execute(Scheduler sched) throws NoSuchOperationException;

	/**
	 * @return true if the operation is due at its date
	 */
	public abstract boolean isTimedOperation();
}
