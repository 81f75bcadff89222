/*
 * Traceroute operation: each instance has a target IP and protocol code, runs through
 * Measurements.execute and is not timed. The initial port is a static field shared by every
 * TracerouteOp. Building one with an explicit port changes getInitialPort for all existing and
 * later instances. The two-argument constructor leaves the port unchanged.
 */
package dimes.measurements.operation;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.scheduler.Task;

public class TracerouteOp extends MeasurementOp {
	String hostIP;
	int protocol;
    /**
     * Shared by the whole class: starts at 33435 and keeps the last value passed to the
     * four-argument constructor.
     */
    public static int initialPort = 33435;

	/**
	 * Constructor of TracerouteOp
	 *
	 * @param task the task that contains this operation
	 */
	public TracerouteOp(String anIP, Task task) {
		super(task);
		this.hostIP = anIP;
		this.protocol = Protocol.getDefault();
	}

	/**
	 * Constructor of TracerouteOp
	 *
	 * @param task the task that contains this operation
	 */
	public TracerouteOp(String anIP, int aProtocol, int anInitialPort, Task task) {
		super(task);
		this.hostIP = anIP;
		this.protocol = aProtocol;
        // Writes the shared static field, not a field of this instance.
        TracerouteOp.initialPort = anInitialPort;
	}

    public String toString() {
		return MeasurementType.getName(1) + " " + this.hostIP + " " + Protocol.getName(this.protocol);
    }

	public boolean execute() {
		return Measurements.execute(this);
	}

	/**
	 * Returns the hostIP.
	 * @return String
	 */
	public String getHostIP() {
		return hostIP;
	}

	/**
	 * Sets the hostIP.
	 * @param hostIP The hostIP to set
	 */
	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	/**
	 * Returns the protocol.
	 * @return int
	 */
	public int getProtocol() {
		return protocol;
	}

    /**
     * Returns the initial port.
     * @return int
     */
    public int getInitialPort() {
        return initialPort;
    }


	public boolean isTimedOperation() {
		return false;
	}
}
