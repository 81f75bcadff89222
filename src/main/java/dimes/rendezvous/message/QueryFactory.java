package dimes.rendezvous.message;

import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.rendezvous.peer.Peer;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Each query passes only its inner type and parameters fragment, and DimesMeasurementQuery wraps
 * that fragment in the message envelope.
 */
public class QueryFactory {
	
	
	public static PeerRegistryQuery getNtpServersQuery(Peer sourcePeer) {
		return new DimesMeasurementQuery(sourcePeer,
				   "\t\t<type>NTP-Servers-List</type>\n" + 
				   "\t\t<parameters/>\n");
	}
	
	public static PeerRegistryQuery getTreerouteQuery(Peer sourcePeer) {
		return new DimesMeasurementQuery(sourcePeer,
				   "\t\t<type>Treeroute</type>\n" + 
				   "\t\t<parameters/>\n");
	}
	
	/**
	 * The query is sent from treerouteAgent; the other agent's peer name is its only param.
	 */
	public static PeerRegistryQuery getTreerouteQuery(AgentIndexedPeer treerouteAgent,AgentIndexedPeer peerAgent) {
		return new DimesMeasurementQuery(treerouteAgent,
				   "\t\t<type>Treeroute</type>\n" + 
				   "\t\t<parameters>\n" + 
				   "\t\t\t<param>" + peerAgent.getPeerName() + "</param>\n" +
				   "\t\t</parameters>\n");
	}
	
	
	
	private static class DimesMeasurementQuery implements PeerRegistryQuery{
		
		/**
		 * Holds the whole request XML, built once in the constructor.
		 */
		private String requestXML;
		
		public DimesMeasurementQuery(Peer sourcePeer,String queryString) {
			requestXML = "<messages>\n" +
					sourcePeer.getSourcePeerHeader() +
					"\t<metadata>\n" +
				    "\t<action name='query' />\n" +
				    "\t\t<timeout>30000</timeout>\n" +
				    "\t\t<query>\n" +
				     queryString +
				    "\t\t</query>\n" +
				    "\t</metadata>\n" +
				    sourcePeer.getSourcePeerTrailer() +
				    "\n</messages>\n";
		}
		public String getRequestXML(){
			return requestXML;
		}
		
		public BufferedReader getReader() {
			return new BufferedReader(new StringReader(requestXML));
		}

		/**
		 * Every query built here reports this same type, including the NTP server list query.
		 */
		public String getRequestType(){
			return "Query.Treeroute.Measurement";
		}
	}

	
	
	

}
