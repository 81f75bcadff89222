package dimes.measurements.results;

import dimes.measurements.MeasurementType;
import dimes.util.time.TimeSynchronizationManager;

import java.sql.Timestamp;
import java.util.Vector;

import org.dom4j.Element;

/**
 * What a packet train sent to one address: the size of its datagrams, the
 * delay between them, and the round and send time of each.
 */
public class PacketTrainResults extends Results {
	private final int packetSize;
	private final int delayMicros;
	private final Vector rounds = new Vector();
	private final Vector sendTimesNanos = new Vector();

	public PacketTrainResults(String sourceName, String sourceIP, String destName, String destIP, long destIPNum,
			int rounds, String protocol, Timestamp timestamp, String localTime, int port, int packetSize, int delayMicros) {
		super(MeasurementType.PACKETTRAIN, sourceName, sourceIP, destName, destIP, destIPNum, rounds, protocol,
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
		sendTimesNanos.add(Long.valueOf(sendTimeNanos));
	}

	protected void addDetails(Element element) {
		add(element, "PacketSize", packetSize);
		add(element, "Delay", delayMicros);
		Element details = element.addElement("RawDetails");
		for (int i = 0; i < rounds.size(); i++) {
			Element detail = details.addElement("Detail");
			long nanos = ((Long) sendTimesNanos.get(i)).longValue();
			add(detail, "round", rounds.get(i));
			add(detail, "packetSendTime", TimeSynchronizationManager.getOffsettedNanoToMiliTime(nanos));
			add(detail, "packetSendTimeNanos", nanos);
		}
	}
}
