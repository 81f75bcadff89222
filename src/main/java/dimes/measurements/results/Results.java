package dimes.measurements.results;

import dimes.measurements.MeasurementType;

import java.sql.Timestamp;

import org.dom4j.Element;

/**
 * The results of one measurement: its type, where it was sent from and to,
 * with which protocol and port, how many tries, and when. Subclasses add the
 * measurement's details.
 */
public abstract class Results {
	private final int type;
	private final String sourceName;
	private final String sourceIP;
	private final String destName;
	private final String destIP;
	private final long destIPNum;
	private final int tries;
	private final String protocol;
	private final Timestamp timestamp;
	private final String localTime;
	private final int port;

	/**
	 * @param type the {@link MeasurementType} code
	 * @param tries the probes sent per hop, or the rounds of the measurement
	 * @param protocol the protocol's name
	 * @param port the port probed, 0 where the measurement picks its own
	 */
	public Results(int type, String sourceName, String sourceIP, String destName, String destIP,
			long destIPNum, int tries, String protocol, Timestamp timestamp, String localTime, int port) {
		this.type = type;
		this.sourceName = sourceName;
		this.sourceIP = sourceIP;
		this.destName = destName;
		this.destIP = destIP;
		this.destIPNum = destIPNum;
		this.tries = tries;
		this.protocol = protocol;
		this.timestamp = timestamp;
		this.localTime = localTime;
		this.port = port;
	}

	/**
	 * Adds this result to the given element: CommandType, the header values
	 * and the details of the subclass.
	 */
	public void addTo(Element element) {
		add(element, "CommandType", MeasurementType.getName(type));
		add(element, "SourceName", sourceName);
		add(element, "SourceIP", sourceIP);
		add(element, "DestName", destName);
		add(element, "DestIP", destIP);
		add(element, "DestIPNum", destIPNum);
		add(element, "Tries", tries);
		add(element, "Protocol", protocol);
		add(element, "Port", port);
		add(element, "TimeStamp", timestamp);
		add(element, "LocalTime", localTime);
		addDetails(element);
	}

	/**
	 * Adds the measurement's own values to the result's element.
	 */
	protected abstract void addDetails(Element element);

	/**
	 * Adds a child element holding the value's text.
	 */
	protected static void add(Element element, String name, Object value) {
		element.addElement(name).addText(String.valueOf(value));
	}
}
