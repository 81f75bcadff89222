package dimes.util.time;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Measures the offset of the local clock from NTP servers, and turns local
 * System.nanoTime() readings into synchronized wall clock times.
 */
public class TimeSynchronizationManager {

	private static final int NTP_PORT = 123;
	private static final int TIMEOUT_MSEC = 3000;

	private static List<String> serversList = new ArrayList<String>();
	private static int clockOffsetMSec = 0;
	private static int clockErrorMSec = 0;
	/** A wall clock reading and the nanoTime taken with it, to convert nanoTime to wall clock time. */
	private static final long baseMillis = System.currentTimeMillis();
	private static final long baseNanos = System.nanoTime();

	/**
	 * @param servers the NTP servers to ask, each "host" or "host:port"
	 */
	public static synchronized void setServersList(List<String> servers) {
		serversList = new ArrayList<String>(servers);
	}//setServersList

	/**
	 * Asks the servers in turn; the first that answers sets the clock offset and
	 * its error (half the round trip delay).
	 * @throws TimeSyncException when no server answers
	 */
	public static synchronized void synchronize() throws TimeSyncException {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(TIMEOUT_MSEC);
		String failures = "";
		try {
			for (String server : serversList) {
				int colon = server.lastIndexOf(':');
				String host = colon < 0 ? server : server.substring(0, colon);
				int port = colon < 0 ? NTP_PORT : Integer.parseInt(server.substring(colon + 1).trim());
				try {
					TimeInfo info = client.getTime(InetAddress.getByName(host.trim()), port);
					info.computeDetails();
					clockOffsetMSec = info.getOffset().intValue();
					clockErrorMSec = (int) (Math.max(0, info.getDelay()) / 2);
					return;
				} catch (Exception e) {
					failures += " " + server + ": " + e.getMessage() + ";";
				}
			}
		} finally {
			client.close();
		}
		throw new TimeSyncException("No time server answered." + failures);
	}//synchronize

	public static int getClockOffsetMSec() {
		return clockOffsetMSec;
	}

	public static int getClockErrorMSec() {
		return clockErrorMSec;
	}

	/**
	 * @param nanoTime a System.nanoTime() reading
	 * @return the synchronized wall clock time of that reading, in milliseconds
	 */
	public static long getOffsettedNanoToMiliTime(long nanoTime) {
		return baseMillis + (nanoTime - baseNanos) / 1000000 + clockOffsetMSec;
	}//getOffsettedNanoToMiliTime
}//TimeSynchronizationManager
