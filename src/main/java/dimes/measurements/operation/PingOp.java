/*
 * Ping operation: stores a target IP, a protocol code and an initial port, and runs through
 * Measurements.execute. If no values are given, the protocol comes from Protocol.getDefault() and
 * the port is 33435. It is not timed. Its text form shows type, host and protocol name, but not
 * the port.
 */
package dimes.measurements.operation;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.scheduler.Task;

public class PingOp extends MeasurementOp {

	String hostIP;
	int protocol;
  int initialPort;

	/**
	 * Constructor of PingOp.
	 *
	 * @param anIP the IP address that this operation will use when executed
	 * @param task the task that contains this operation
	 */
	public PingOp(String anIP, Task task) {
		super(task);
		this.hostIP = anIP;
		this.protocol = Protocol.getDefault();
		// Default starting port when none is given, the same value TracerouteOp starts with.
		this.initialPort = 33435;
	}

	/**
	 * Constructor of PingOp.
	 *
	 * @param anIP the IP address that this operation will use when executed
	 * @param aProtocol the protocol for the measurement
	 * @param task the task that contains this operation
	 */
	public PingOp(String anIP, int aProtocol, int anInitialPort, Task task) {
		super(task);
		this.hostIP = anIP;
		this.protocol = aProtocol;
    // Unlike TracerouteOp, the port is kept per instance, so each ping has its own.
    this.initialPort = anInitialPort;
	}

	public String toString() {
		return MeasurementType.getName(MeasurementType.PING) + " " + hostIP + " " + Protocol.getName(this.protocol);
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
		// A new host set after construction is used by the next execute and toString.
		this.hostIP = hostIP;
	}

	/**
	 * Returns the protocol.
	 * @return int
	 */
	public int getProtocol() {
		return protocol;
	}

  public int getInitialPort() {
    return this.initialPort;
  }

	public boolean isTimedOperation() {
		return false;
	}

}
