/*
 * Traceroute operation: each instance has a target IP and protocol code, runs through
 * Measurements.execute and is not timed. Each instance keeps its own initial port; the
 * two-argument constructor takes the static default.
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
     * The default initial port, 33435.
     */
    public static int initialPort = 33435;
    private int port = initialPort;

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
        this.port = anInitialPort;
	}

    public String toString() {
		return MeasurementType.getName(MeasurementType.TRACEROUTE) + " " + this.hostIP + " " + Protocol.getName(this.protocol);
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
        return port;
    }


	public boolean isTimedOperation() {
		return false;
	}
}
