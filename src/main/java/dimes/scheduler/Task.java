package dimes.scheduler;

import dimes.measurements.operation.Operation;

import java.util.Vector;

/**
 * A task: the operations of one script, with the experiment ID, script ID
 * and priority their results are written with.
 */
public class Task {
	private final String exID;
	private final String id;
	private final int priority;
	private final Vector operations = new Vector();

	/**
	 * @param exID the experiment the task belongs to
	 * @param id the script ID
	 * @param priority one of the {@link Priority} codes
	 */
	public Task(String exID, String id, int priority) {
		this.exID = exID;
		this.id = id;
		this.priority = priority;
	}

	public String getExID() {
		return exID;
	}

	public String getID() {
		return id;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * @return the operations, in the order they were added
	 */
	public Vector getOperations() {
		return operations;
	}

	public void addOperation(Operation operation) {
		operations.add(operation);
	}
}
