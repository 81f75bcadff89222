package dimes.measurements.results;

import dimes.util.time.TimeSynchronizationManager;

import java.sql.Timestamp;
import java.util.Vector;

import org.dom4j.Element;

/**
 * What a packet train sent to one address: the size of its datagrams, the
 * delay between them, and the round and send time of each. On the side that
 * receives a peer's train: the round, size and arrival time of each datagram
 * that came.
 */
public class PacketTrainResults extends Results {
	private final int packetSize;
	private final int delayMicros;
	private final Vector rounds = new Vector();
	private final Vector timesNanos = new Vector();
	/** the sizes of the datagrams that arrived; empty on the sending side */
	private final Vector arrivalSizes = new Vector();

	/**
	 * @param type MeasurementType.PACKETTRAIN or PEER_PACKETTRAIN
	 */
	public PacketTrainResults(int type, String sourceName, String sourceIP, String destName, String destIP, long destIPNum,
			int rounds, String protocol, Timestamp timestamp, String localTime, int port, int packetSize, int delayMicros) {
		super(type, sourceName, sourceIP, destName, destIP, destIPNum, rounds, protocol,
			timestamp, localTime, port);
		this.packetSize = packetSize;
		this.delayMicros = delayMicros;
	}

	/**
	 * Records a datagram sent.
	 *
	 * @param sendTimeNanos System.nanoTime() when it was sent
	 */
	public void addPacket(int round, long sendTimeNanos) {
		rounds.add(Integer.valueOf(round));
		timesNanos.add(Long.valueOf(sendTimeNanos));
	}

	/**
	 * Records a datagram that arrived.
	 *
	 * @param size the bytes it carried
	 * @param arrivalTimeNanos System.nanoTime() when it arrived
	 */
	public void addArrival(int round, int size, long arrivalTimeNanos) {
		addPacket(round, arrivalTimeNanos);
		arrivalSizes.add(Integer.valueOf(size));
	}

	protected void addDetails(Element element) {
		add(element, "PacketSize", packetSize);
		add(element, "Delay", delayMicros);
		String time = arrivalSizes.isEmpty() ? "packetSendTime" : "packetArrivalTime";
		Element details = element.addElement("RawDetails");
		for (int i = 0; i < rounds.size(); i++) {
			Element detail = details.addElement("Detail");
			long nanos = ((Long) timesNanos.get(i)).longValue();
			add(detail, "round", rounds.get(i));
			if (!arrivalSizes.isEmpty()) add(detail, "size", arrivalSizes.get(i));
			add(detail, time, TimeSynchronizationManager.getOffsettedNanoToMiliTime(nanos));
			add(detail, time + "Nanos", nanos);
		}
	}
}
