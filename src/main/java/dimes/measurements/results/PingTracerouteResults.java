package dimes.measurements.results;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The results of a ping or a traceroute: one {@link Hop} per hop probed, in
 * order (a ping keeps the destination's only).
 */
public class PingTracerouteResults extends Results {
	private final Vector rawVector = new Vector();

	public PingTracerouteResults(int type, String sourceName, String sourceIP, String destName, String destIP,
			long destIPNum, int tries, String protocol, Timestamp timestamp, String localTime, int port) {
		super(type, sourceName, sourceIP, destName, destIP, destIPNum, tries, protocol, timestamp, localTime, port);
	}

	/**
	 * @return the hops, as {@link Hop} objects
	 */
	public Vector getRawVector() {
		return rawVector;
	}

	protected void addDetails(Element element) {
		Element details = element.addElement("RawDetails");
		for (Iterator i = rawVector.iterator(); i.hasNext();) {
			Hop hop = (Hop) i.next();
			Element detail = details.addElement("Detail");
			add(detail, "sequence", hop.sequence);
			add(detail, "hopAddress", hop.address);
			add(detail, "sent", hop.sent);
			add(detail, "lossPercent", hop.lossPercent);
			add(detail, "bestTime", hop.bestTime);
			add(detail, "avgTime", hop.avgTime);
			add(detail, "worstTime", hop.worstTime);
			add(detail, "lastTime", hop.lastTime);
		}
	}

	/**
	 * One hop: its number on the route, its address ("???" when none answered),
	 * the probes sent, the share lost and the round trip times in milliseconds.
	 */
	public static class Hop {
		public final int sequence;
		public final String address;
		public final int sent;
		public final double lossPercent;
		public final double bestTime;
		public final double avgTime;
		public final double worstTime;
		public final double lastTime;

		public Hop(int sequence, String address, int sent, double lossPercent,
				double bestTime, double avgTime, double worstTime, double lastTime) {
			this.sequence = sequence;
			this.address = address;
			this.sent = sent;
			this.lossPercent = lossPercent;
			this.bestTime = bestTime;
			this.avgTime = avgTime;
			this.worstTime = worstTime;
			this.lastTime = lastTime;
		}

		public String toString() {
			return sequence + " " + address + " " + avgTime + "ms";
		}
	}
}
