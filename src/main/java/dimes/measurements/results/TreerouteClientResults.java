/*
 * Holds what the client side of a treeroute measurement gathered. The setters store its clock
 * offset and error and its two traceroutes, and addDetails writes them after the Role and peer
 * results that TreerouteResults writes.
 */
package dimes.measurements.results;

import java.sql.Timestamp;

import org.dom4j.Element;

/**
 * The results of a treeroute measurement from the client's point of view:
 * its clock offset and error, and its traceroutes to the destination and to
 * the server agent.
 */
public class TreerouteClientResults extends TreerouteResults {
	/**
	 * Stays 0 when its setter is never called, and 0 is then written as is.
	 */
	private int myAgentClockOffset;
	private int myAgentClockError;
	private PingTracerouteResults destTraceResults;
	private PingTracerouteResults peerAgentTraceResults;

	public TreerouteClientResults(String sourceName, String sourceIP, String destName, String destIP,
			long destIPNum, int tries, String protocol, Timestamp timestamp, String localTime, int port) {
		// The role is fixed to CLIENT, and TreerouteResults sets the type to TREEROUTE.
		super(CLIENT, sourceName, sourceIP, destName, destIP, destIPNum, tries, protocol, timestamp, localTime, port);
	}

	public void setMyAgentClockOffset(int offset) {
		this.myAgentClockOffset = offset;
	}

	public void setMyAgentClockError(int error) {
		this.myAgentClockError = error;
	}

	public void setDestTraceResults(PingTracerouteResults results) {
		this.destTraceResults = results;
	}

	public void setPeerAgentTraceResults(PingTracerouteResults results) {
		this.peerAgentTraceResults = results;
	}

	protected void addDetails(Element element) {
		super.addDetails(element);
		add(element, "clockOffset", myAgentClockOffset);
		add(element, "clockError", myAgentClockError);
		// A traceroute that was never set is left out instead of written empty; each one that was
		// set writes its own full header through addTo.
		if (destTraceResults != null) destTraceResults.addTo(element.addElement("clientDestTrace"));
		if (peerAgentTraceResults != null) peerAgentTraceResults.addTo(element.addElement("clientServerTrace"));
	}
}
