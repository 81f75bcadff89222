package dimes.rendezvous.peer;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * <p>Description: Group of Server/Client(Peer) capable of Rendezvous Send\Receive Service</p>
 */
public abstract class PeerGroup {

    /**
     * empty PeerGroup;
     */
    public final static PeerGroup EMPTY_GROUP = new PeerGroup() {
        // A single shared instance. Every single-peer intersection that finds no match returns it.
        HashSet peersSet = new HashSet();

        public Set getPeers() {

            return peersSet;
        }

        /**
         * intersection does not care what peerGroup parameter is, the result is always this empty group
         * @param peerGroup PeerGroup
         * @return PeerGroup
         */
        public PeerGroup intersection(PeerGroup peerGroup) {
            return this;
        }

    };

    /**
     * @return Set where each of the item is a peer/IP
    */
    public abstract Set getPeers();

    /**
     * Returns true if the peerGroup is part of the group
     * @param peerGroup PeerGroup
     * @return boolean
     */
    public boolean contains(PeerGroup peerGroup) {
        // Membership is tested against getPeers(). For a single peer, this is true only when the
        // argument equals that peer.
        return getPeers().contains(peerGroup);
    }

    /**
     * Returns a new group which is the intersection of two peer groups;
     * @param peerGroup PeerGroup
     * @return PeerGroup
     */
    abstract public PeerGroup intersection(PeerGroup peerGroup);

    /**
     * Returns true if the group is empty
     * @return boolean
     */
    public boolean isEmpty(){
        // Also true for EMPTY_GROUP and for any group whose peer set has had nothing added.
        return getPeers().isEmpty();
    }
}
