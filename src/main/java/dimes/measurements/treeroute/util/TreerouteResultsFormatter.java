package dimes.measurements.treeroute.util;

import dimes.measurements.results.SimpleNetHost;
import dimes.util.time.TimeSynchronizationManager;

public class TreerouteResultsFormatter {


	public static final int MAX_ROUNDS = 4;
	public static final int MAX_TTL = 50;
	


	/**
	 * resultsArray needs at least MAX_ROUNDS*MAX_TTL non-null entries. Slot i belongs to round i/MAX_TTL,
	 * so index 120 is round 2. Invalid slots are skipped, and the result is "" when none are
	 * valid.
	 */
	public static String toXML(SimpleNetHost[] resultsArray, String tabs) {
		String result = "";
		
		for (int i=0 ; i<MAX_ROUNDS*MAX_TTL ; i++) {
			if (resultsArray[i].isValid) {
				result += tabs + "<Detail>\n";
				// Indent is added for the child elements and removed before the closing tag, so
				// each Detail starts at the caller's indent.
				tabs += "\t";
				result += tabs + "<round>" + (i/MAX_TTL) + "</round>\n";
				result += tabs + "<sequence>" + resultsArray[i].getSequence() + "</sequence>\n";
				result += tabs + "<hopAddress>" + resultsArray[i].getHopAddress() + "</hopAddress>\n";
				result += tabs + "<hopAddressStr>" + resultsArray[i].getHopAddressStr() + "</hopAddressStr>\n";
				result += tabs + "<returnTTL>" + resultsArray[i].packetReturnTTL + "</returnTTL>\n";
				result += tabs + "<packetSendTime>" + TimeSynchronizationManager.getOffsettedNanoToMiliTime(resultsArray[i].packetSendTimeNanos) + "</packetSendTime>\n";
				result += tabs + "<packetSendTimeNanos>" + resultsArray[i].packetSendTimeNanos + "</packetSendTimeNanos>\n";
				tabs = tabs.substring(1);
				result += tabs + "</Detail>\n";
			}
		}
		
		return result;
	}
}
