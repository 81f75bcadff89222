/*
 * Holds the settings of a packet train measurement and runs it through Measurements.execute:
 * numberOfRobins, the delay in microseconds, packet size, protocol code, port and target
 * addresses. It is not a timed operation.
 */
package dimes.measurements.operation;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.scheduler.Task;

/**
 * PacketTrainOp class, represents the packet train measurement.
 */
public class PackettrainOp extends MeasurementOp {
	public int numberOfRobins;
	public int delay_usec;
	public int packetsize;
	public int protocol;
	public int port;
	public String[] ipList;

	public PackettrainOp(int robin, int delay, int packetsize, int protocol, int port, String[] IPlist, Task task) {
		super(task);
		this.numberOfRobins = robin;
		this.delay_usec = delay;
		this.packetsize = packetsize;
		this.protocol = protocol;
		this.port = port;
		// Copies the array and each string, so later changes to the caller's array do not reach
		// this operation; a null IPlist throws NullPointerException here.
		ipList = new String[IPlist.length];
		for (int i = 0; i < IPlist.length; i++) {
			ipList[i] = new String(IPlist[i]);
		}
	}

	public String toString() {
		// Builds a space-separated address list with a trailing space, e.g. {"a","b"} gives "a b
		// "; an empty list gives "".
		String iplist = new String();

		for (int i = 0; i < this.ipList.length; i++) {
			iplist = iplist.concat(this.ipList[i] + " ");
		}

		// Values are joined with single spaces after the name for type code 101, and the protocol
		// is shown by name rather than number.
		return MeasurementType.getName(MeasurementType.PACKETTRAIN) + " " + this.numberOfRobins + " " + this.delay_usec + " " + this.packetsize + " " + Protocol.getName(this.protocol) + " " + this.port + " " + iplist;
	}

	public boolean execute() {
		return Measurements.execute(this);
	}

	public boolean isTimedOperation() {
		return false;
	}
}
