/*
 * Turns a flat array of hop results into indented XML Detail elements, one for each valid entry,
 * and skips invalid ones. The array is read as MAX_ROUNDS blocks of MAX_TTL slots, so each entry's
 * round comes from its index.
 */
package dimes.treeroute.util;

import dimes.measurements.results.SimpleNetHost;
import dimes.util.time.TimeSynchronizationManager;

public class TreerouteResultsFormatter {

	public static final int MAX_TTL = 50;
	public static final int MAX_ROUNDS = 4;

	public static String toXML(SimpleNetHost[] resultsArray, String tabs) {
		String result = "";
		// resultsArray needs at least 200 (50 * 4) non-null entries, or the indexing throws.
		for(int i = 0; i < (MAX_TTL * MAX_ROUNDS); i++) {
			if(resultsArray[i].isValid) {
				result += tabs + "<Detail>" + "\n";
				tabs += "\t";
				// Index 137 gives round 137 / 50 = 2 by integer division.
				result += tabs + "<round>" + (i / MAX_TTL) + "</round>" + "\n";
				result += tabs + "<sequence>" + resultsArray[i].getSequence() + "</sequence>" + "\n";
				result += tabs + "<hopAddress>" + resultsArray[i].getHopAddress() + "</hopAddress>" + "\n";
				result += tabs + "<hopAddressStr>" + resultsArray[i].getHopAddressStr() + "</hopAddressStr>" + "\n";
				result += tabs + "<returnTTL>" + resultsArray[i].packetReturnTTL + "</returnTTL>" + "\n";
				result += tabs + "<packetSendTime>" + TimeSynchronizationManager.getOffsettedNanoToMiliTime(resultsArray[i].packetSendTimeNanos) + "</packetSendTime>" + "\n";
				result += tabs + "<packetSendTimeNanos>" + resultsArray[i].packetSendTimeNanos + "</packetSendTimeNanos>" + "\n";

				// Removes the tab added above, so the closing tag and the next Detail line up with
				// the caller's indent.
				tabs = tabs.substring(1);
				result += tabs + "</Detail>" + "\n";
			}
		}
		
		return result;
	}

	
}
