package dimes.rendezvous.peer;

import java.util.HashSet;
import java.util.Set;

/**
 * A single peer that is also a one-member group. Its peer set holds only itself, so contains and
 * intersection work as they do for any other group.
 */
public class AgentIndexedPeer extends PeerGroup implements Peer {
    protected final int agentIndex;
    private String header;
    private String trailer;

    HashSet peerList = new HashSet(1);

    public AgentIndexedPeer(int agentIndex) {
        this.agentIndex = agentIndex;
        // Built once, since the index is final. For example, index 741 gives "<Agent index='741'
        // >\n".
        header = new StringBuilder("<Agent index='").append(this.agentIndex).append("' >\n").toString();
        trailer = "</Agent>";
        peerList.add(this);

    }

    public String getSourcePeerHeader() {
        return header;
    }

    public String getSourcePeerTrailer() {
        return trailer;
    }


    public String getPeerName(){
        return Integer.toString(agentIndex);
    }

    public Set getPeers() {
        return peerList;
    }

    /**
     *
     * @param peerGroup Peer
     * @return Peer returns this peer only if the peerGroup contains this peer,
     * otherwise returns EMPTY_GROUP.
     */
    public PeerGroup intersection(PeerGroup peerGroup) {
        if (peerGroup.contains(this)) {
            return this;
        } else {
            return PeerGroup.EMPTY_GROUP;
        }
    }

    public String toString() {
        return new StringBuilder("[Agent #").append(agentIndex).append("]").toString();
    }

    /**
     * Two peers are equal by agentIndex alone. The argument is cast without a type check.
     */
    public boolean equals(Object obj) {
        int peerIndex = ((AgentIndexedPeer) obj).agentIndex;
        if (agentIndex == peerIndex) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows equals: peers with the same agentIndex hash alike, so a hashed group finds them.
     */
    public int hashCode() {
        return agentIndex;
    }
}
