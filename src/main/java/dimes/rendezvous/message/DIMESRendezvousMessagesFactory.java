package dimes.rendezvous.message;

import dimes.rendezvous.message.request.PeerMessage;
import dimes.rendezvous.message.request.PeerRegistryQuery;
import dimes.rendezvous.peer.Peer;
import dimes.rendezvous.peer.PeerGroup;

/**
 * Binds one source peer and one destination group so callers pass them once. Every method
 * delegates to RendezvousMessagesFactory with these two values.
 */
public class DIMESRendezvousMessagesFactory{

	private final Peer sourcePeer;
	private final PeerGroup destPeerGroup;
	
	public DIMESRendezvousMessagesFactory(Peer sourcePeer, PeerGroup destPeerGroup) {
		this.sourcePeer = sourcePeer;
		this.destPeerGroup = destPeerGroup;
	}
	
	/**
	 * A PeerMessage to be sent to the Rendezvous Server, indicating that the source 
	 * peer is interested in getting messages from the peers belonging to destPeerGroup.
	 * @return PeerMessage
	 */
	public PeerMessage synMessage(){
		return RendezvousMessagesFactory.synMessage(sourcePeer,destPeerGroup);
	}
	
	/**
	 * A PeerMessage to the rendezvous server, indicating that the source
	 * peer is no longer interested in getting messages from the peers belonging to destPeerGroup.
	 * @return PeerMessage
	 */
	public PeerMessage finMessage(){
		return	RendezvousMessagesFactory.finMessage(sourcePeer,destPeerGroup);
	}
	

	/**
	 * @return A PeerMessage requesting a message from the rendezvous server, assuming the
	 * peer indicated it's interest in receiving messages via the syn message.  
	 */
	public PeerMessage receiveMessage(){
		return RendezvousMessagesFactory.receiveMessage(sourcePeer,destPeerGroup);	
	}
	
	/**
	 * Only the source peer is used. The IP sent is the public address if one is found, otherwise
	 * the machine address.
	 */
	public PeerRegistryQuery registerMessage(){
		return RendezvousMessagesFactory.registerMessage(sourcePeer);
	}
	
	/**
	 * 
	 * @return A PeerMessage asking the rendezvous server to deliver messageString
	 * to the destination peer group.
	 */
	public PeerMessage sendMessage(String messageString){
		// messageString is concatenated into the XML without escaping, so it must already be valid
		// XML text.
		return RendezvousMessagesFactory.sendMessage(sourcePeer,destPeerGroup,messageString);
	}
	
	/**
	 * @return A PeerMessage acknowledging, with messageString, a message of the
	 * destination peer group.
	 */
	public PeerMessage ackMessage(String messageString){
		return RendezvousMessagesFactory.ackMessage(sourcePeer,destPeerGroup,messageString);
	}
	
	/**
	 * A "sendReceive" message containing messageString, addressed to the peers 
	 * in destPeerGroup.
	 */
	public PeerMessage sendReceiveMessage(String messageString){
		return  RendezvousMessagesFactory.sendReceiveMessage(sourcePeer,destPeerGroup,messageString) ;
	}
}
