/*
 * Holds an arbitrary set of peers and intersects it with other groups by set membership.
 */
package dimes.rendezvous.peer;

import java.util.HashSet;
import java.util.Set;

public class GeneralPeerGroup extends PeerGroup {

    private final HashSet peersSet;

    public GeneralPeerGroup(){
	peersSet = new HashSet();
    }

    public GeneralPeerGroup(Set peersSet){
	this.peersSet = new HashSet(peersSet);
    }

    public Set getPeers() {
	return peersSet;
    }

    public PeerGroup intersection(PeerGroup peerGroup) {
	// Retains on a copy, so this group's own set stays unchanged.
	HashSet group = new HashSet(peersSet);
	group.retainAll(peerGroup.getPeers());
        return new GeneralPeerGroup(group);
    }


    public void add(PeerGroup peerGroup){
	peersSet.add(peerGroup);
    }

}
