package dimes.rendezvous.message;

import dimes.measurements.treeroute.util.PublicIPInquirer;
import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds the XML requests for the rendezvous server: source header, a metadata block (action,
 * optional peer group, timeout), optional data, then the source trailer.
 */
public class RendezvousMessagesFactory{
	
	public static final String SYN_ACTION 			 = "syn";
	public static final String FIN_ACTION            = "fin";
	public static final String ACK_ACTION  	      	 = "ack";
	public static final String SEND_RECEIVE_ACTION   = "sendReceive";
	public static final String SEND_ACTION    	     = "send";
	public static final String RECEIVE_ACTION 	     = "receive";
	public static final String QUERY_ACTION 	     = "query";
	public static final String REGISTER_ACTION 	     = "register";
	public static final String LOGOUT_ACTION 	     = "logout";
	
	/**
	 * 30000 ms is 30 seconds.
	 */
	private static final int DEFAULT_TIMEOUT = 30000; //30 secs in milisecs.
	
	public static final String  METADATA_ELEMENT_STR        													   = "metadata";
	public static final String  ACTION_ELEMENT_STR    	  														   = "action";
	public static final String  ACTION_NAME_ID_STR    	  														   = "name";
	public static final String  TIMEOUT_EXCEEDED_ELEMENT_STR    												   = "timeoutExceeded";
	public static final String  PLEASE_REGISTER_ELEMENT_STR   													   = "pleaseRegister";
	public static final String  MESSAGE_DATA_ELEMENT_STR    													   = "data";
	public static final String  MESSAGE_ROOT_ELEMENT_STR    													   = "Agent";

	/**
	 * Shared static state: setDefaultTimeout changes the timeout written into every header built
	 * after the call without a timeout of its own. DEFAULT_TIMEOUT only sets its starting value.
	 */
	private static int defaultTimeoutMillisecs = DEFAULT_TIMEOUT;
	
	
	/**
	 * A PeerMessage to be sent to the Rendezvous Server, indicating that the source 
	 * peer is interested in getting messages from the peers belonging to destPeerGroup.
	 * @return PeerMessage
	 */
	public static PeerMessage synMessage(Peer sourcePeer, PeerGroup destPeerGroup){		
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,SYN_ACTION),
														  destPeerGroup,SYN_ACTION);
		return message;
	}
	
	/**
	 * A PeerMessage to the rendezvous server, indicating that the source
	 * peer is no longer interested in getting messages from the peers belonging to destPeerGroup.
	 * @return PeerMessage
	 */
	public static PeerMessage finMessage(Peer sourcePeer, PeerGroup destPeerGroup){
		// The XML still lists destPeerGroup, but the message object carries EMPTY_GROUP as its
		// destination.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,FIN_ACTION),
				  										  PeerGroup.EMPTY_GROUP,FIN_ACTION);
		return message;
	}
	
	/**
	 * @return A PeerMessage requesting a message from the rendezvous server, assuming the 
	 * peer indicated it's interest in receiving messages via the syn message.  
	 */
	public static PeerMessage receiveMessage(Peer sourcePeer, PeerGroup destPeerGroup){
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,destPeerGroup,RECEIVE_ACTION),
				 										  destPeerGroup,RECEIVE_ACTION);
		return message;
	}
	
	
	public static PeerRegistryQuery registerMessage(Peer sourcePeer){
		// A null public address falls back to the machine address, so registration goes ahead
		// without a public IP.
		InetSocketAddress selfIPAddressInet = PublicIPInquirer.queryPublicIP();
		String ipAddress ; 
		if (selfIPAddressInet != null) {
			ipAddress = selfIPAddressInet.getAddress().getHostAddress();
		}
		else{
			//No public IP found; fall back to the machine's own address.
			ipAddress = PublicIPInquirer.queryMachineIP();
		}
		
		return registerMessage(sourcePeer,ipAddress);
	}
	
	public static PeerRegistryQuery registerMessage(Peer sourcePeer,String ipAddress){
		// Unlike emptyMessage, the IP element comes before the metadata block and the envelope
		// ends with a newline.
		String messageStr  = "<messages>\n" +
		sourcePeer.getSourcePeerHeader()+
		"<IP>" +ipAddress + "</IP>\n" +
		getRendezvousHeader(PeerGroup.EMPTY_GROUP,REGISTER_ACTION)+
		sourcePeer.getSourcePeerTrailer()+
		"</messages>\n";
		// Returned as a query with request type "Register", not as a plain message.
		return new RendezvousQueryMessage(messageStr,PeerGroup.EMPTY_GROUP,"Register");
		
	}
	
	public static PeerMessage logoutMessage(Peer sourcePeer){
		// A null group leaves the peerGroup element out entirely. A non-null group, even
		// EMPTY_GROUP, always writes one.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,null,LOGOUT_ACTION),
															PeerGroup.EMPTY_GROUP,LOGOUT_ACTION);
		return message;
	}
	
	public static PeerMessage queryMessage(Peer sourcePeer, PeerRegistryQuery query){
		// Only the query's request type is carried; the query's XML body is not put into this
		// message.
		RendezvousMessage message = new RendezvousMessage(emptyMessage(sourcePeer,null,QUERY_ACTION),
				  										PeerGroup.EMPTY_GROUP,query.getRequestType());
		return message;
	}
	
	
	/**
	 * destPeerGroup may be null, and the peerGroup element is then left out.
	 */
	public static String emptyMessage(Peer sourcePeer,PeerGroup destPeerGroup, String actionName){
		return "<messages>\n" +
			sourcePeer.getSourcePeerHeader() + 
			getRendezvousHeader(destPeerGroup,actionName)+ 
			sourcePeer.getSourcePeerTrailer() + 
			"</messages>";
	}
	
	/**
	 * destPeerGroup must not be null. Peers are listed in the set's iteration order, and names are
	 * inserted without escaping.
	 */
	private static String getPeergourpDescription(PeerGroup destPeerGroup){
		Set peers = destPeerGroup.getPeers();
		Iterator i = peers.iterator();
		Peer peer;
		String description = "\t\t<peerGroup>\n";
		while (i.hasNext()) {
			peer  = (Peer)i.next();
			description += "\t\t\t<peer>" + peer.getPeerName() + "</peer>" + "\n";
		}//while
		description += "\t\t</peerGroup>\n";
		return description;
	}
	

	/**
	 * A "sendReceive" message containing messageString, addressed to the peers 
	 * in destPeerGroup.
	 */
	public static PeerMessage sendReceiveMessage(Peer sourcePeer, PeerGroup destPeerGroup, String messageString){
		// Unlike messages built by emptyMessage, send and sendReceive have no messages wrapper.
		// The data element sits between the metadata and the trailer.
		String messageStr = 
			sourcePeer.getSourcePeerHeader() 				+ 
			getRendezvousHeader(destPeerGroup,SEND_RECEIVE_ACTION)+
			"\n\t<data>" 						  	      	+ 
			"\n\t\t" + messageString 			  			+
			"\n\t</data>" 					  			    +  
			"\n" + sourcePeer.getSourcePeerTrailer();
		RendezvousMessage message = new RendezvousMessage(messageStr,destPeerGroup,SEND_RECEIVE_ACTION);
		return message;
	}
	
	
	public static PeerMessage sendMessage(Peer sourcePeer, PeerGroup destPeerGroup, String messageString){
		String messageStr = 
			sourcePeer.getSourcePeerHeader() 				+ 
			getRendezvousHeader(destPeerGroup,SEND_ACTION)+
			"\n\t<data>" 						  	      	+ 
			"\n\t\t" + messageString 			  			+
			"\n\t</data>" 					  			    +  
			"\n" + sourcePeer.getSourcePeerTrailer();
		RendezvousMessage message = new RendezvousMessage(messageStr,destPeerGroup,SEND_ACTION);
		return message;
	}
	
	
	/**
	 * An "ack" message containing messageString, acknowledging a message of the peers in
	 * destPeerGroup.
	 */
	public static PeerMessage ackMessage(Peer sourcePeer, PeerGroup destPeerGroup, String messageString){
		// a send message whose action (the first one in it, in the metadata) is ack
		String messageStr = sendMessage(sourcePeer,destPeerGroup,messageString).getRequestXML().
			replaceFirst("name=\"" + SEND_ACTION + "\"", "name=\"" + ACK_ACTION + "\"");
		RendezvousMessage message = new RendezvousMessage(messageStr,destPeerGroup,ACK_ACTION);
		return message;
	}
	
	
	/**
	 * @return A string that contains the peer group.  
	 */
	public static String getRendezvousHeader(PeerGroup destPeerGroup, String actionName){		
		return getRendezvousHeader(destPeerGroup,actionName,defaultTimeoutMillisecs);
	}
	
	
	/**
	 * @return A string that contains the peer group.  
	 */
	public static String getRendezvousHeader(PeerGroup destPeerGroup, String actionName,int timeOut){
		String header = 
			"\t<metadata>\n" +
			"\t\t<action name=\"" + actionName + "\" />\n" +
			
			((destPeerGroup==null) ? ""
							    : 
							    getPeergourpDescription(destPeerGroup)) +
							    
			"\t\t<timeout>" + timeOut + "</timeout>\n" +
			"\t</metadata>\n";
		return header;		
	}
	
	
	
	
	private static class RendezvousMessage implements PeerMessage{
		
		private final String message;
		private final PeerGroup destPeerGroup;
		private String requestType = "Rendezvous.Message";
		
		public RendezvousMessage(String message,PeerGroup destPeerGroup){
			this.message = message;
			this.destPeerGroup = destPeerGroup;
		}
		
		/**
		 * messageType replaces the default "Rendezvous.Message" request type.
		 */
		public RendezvousMessage(String message,PeerGroup destPeerGroup, String messageType){
			this(message,destPeerGroup);
			requestType = messageType;
		}
		
		public String getRequestXML() {
			return message;
		}

		public BufferedReader getReader(){
			return new BufferedReader(new StringReader(message));
		}
		
		public PeerGroup getDestPeerGroup() {
			return destPeerGroup;
		}
		
		public String getRequestType(){
			return requestType;
		}	
	}
	
	
	private static class RendezvousQueryMessage implements PeerRegistryQuery{
		
		private final String message;
		private final PeerGroup destPeerGroup;
		private String requestType = "Query.Rendezvous";
		
		public RendezvousQueryMessage(String message,PeerGroup destPeerGroup){
			this.message = message;
			this.destPeerGroup = destPeerGroup;
		}
		
		/**
		 * queryType replaces the default "Query.Rendezvous" request type.
		 */
		public RendezvousQueryMessage(String message,PeerGroup destPeerGroup, String queryType){
			this(message,destPeerGroup);
			requestType = queryType;
		}
		
		public String getRequestXML() {
			return message;
		}

		public BufferedReader getReader(){
			return new BufferedReader(new StringReader(message));
		}
		
		public PeerGroup getDestPeerGroup() {
			return destPeerGroup;
		}
		
		public String getRequestType(){
			return requestType;
		}	
	}
	
	
	/**
	 * Affects only headers built after this call; messages already built keep the old timeout.
	 */
	public static void setDefaultTimeout(int timeMillisec){
		defaultTimeoutMillisecs = timeMillisec;
	}

}
