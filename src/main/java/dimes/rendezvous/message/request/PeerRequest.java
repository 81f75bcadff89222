package dimes.rendezvous.message.request;

import java.io.BufferedReader;

/**
 * A request a peer sends to the rendezvous server or straight to another peer: an XML text
 * with a type name used in the logs.
 */
public interface PeerRequest {

	/**
	 * @return a reader over the request XML, as it is sent.
	 */
	public BufferedReader getReader();

	/**
	 * @return the name of the request kind, for example "Rendezvous.Message".
	 */
	public String getRequestType();

	/**
	 * @return the whole request XML.
	 */
	public String getRequestXML();
}
