package dimes.rendezvous.message.response;

import java.util.Vector;

/**
 * The registry's answer to the NTP-Servers-List query.
 */
public class NtpServerQeuryResponse extends PeerQueryResponse {

	private final Vector serversList;

	/**
	 * @param serversList the servers named in the answer, as String "host:port" entries
	 */
	public NtpServerQeuryResponse(String queryType, String responseSource, ResponseStatus flags, Vector serversList) {
		super(queryType, responseSource, flags);
		this.serversList = serversList;
	}

	public Vector getServersList() {
		return serversList;
	}
}
