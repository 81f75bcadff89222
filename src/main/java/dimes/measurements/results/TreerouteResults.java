package dimes.measurements.results;

import dimes.measurements.MeasurementType;

import java.sql.Timestamp;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The results of a treeroute measurement, written with the Role of the agent
 * that measured them. On the server they hold the results the client agent
 * sent over.
 */
public class TreerouteResults extends Results {
	public static final String SERVER = "SERVER";
	public static final String CLIENT = "CLIENT";

	private final String role;
	private String peerResultsXML;

	/**
	 * @param role {@link #SERVER} or {@link #CLIENT}
	 */
	public TreerouteResults(String role, String sourceName, String sourceIP, String destName, String destIP,
			long destIPNum, int tries, String protocol, Timestamp timestamp, String localTime, int port) {
		super(MeasurementType.TREEROUTE, sourceName, sourceIP, destName, destIP, destIPNum, tries, protocol,
			timestamp, localTime, port);
		this.role = role;
	}

	/**
	 * @param xml the elements of the results the peer agent sent
	 */
	public void setPeerResultsXML(String xml) {
		this.peerResultsXML = xml;
	}

	protected void addDetails(Element element) {
		add(element, "Role", role);
		if (peerResultsXML == null) return;
		try {
			element.add(DocumentHelper.parseText("<PeerResults>" + peerResultsXML + "</PeerResults>").getRootElement().createCopy());
		} catch (DocumentException e) {
			// Kept as text, so the results are not lost.
			add(element, "PeerResults", peerResultsXML);
		}
	}
}
