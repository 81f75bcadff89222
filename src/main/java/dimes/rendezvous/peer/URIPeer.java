package dimes.rendezvous.peer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

public class URIPeer extends PeerGroup implements Peer {

    private final URI localAddress;

    public static URIPeer REGISTRAR_PEER;


    /**
     * Package-visible. As in AgentIndexedPeer, the constructor adds this peer to the set.
     */
    HashSet peerList = new HashSet(1);

    static {
        try {
            // If the URI fails to parse, the stack trace is printed and REGISTRAR_PEER stays null.
            REGISTRAR_PEER = new URIPeer(new URI("registrar@nutss.net"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }


    public URIPeer(URI localAddress) {
        this.localAddress = localAddress;
        peerList.add(this);
    }


    /**
     * Returns the Header of the peer
     *
     * @return String
     */
    public String getSourcePeerHeader() {
        // The hash of the URI path stands in as the agent index, so the header matches
        // AgentIndexedPeer's form. Distinct paths can share a hash.
        return new StringBuilder("<Agent index='").append(localAddress.getPath().hashCode()).append("' >\n").toString();
    }

    /**
     * Returns the Trailer of the Peer
     *
     * @return String
     */
    public String getSourcePeerTrailer() {
        // Unlike AgentIndexedPeer, this trailer ends with a newline.
        return "</Agent>\n";
    }

    public String getPeerName() {
        // For an opaque URI (a scheme with no '/' after it), getPath() is null.
        return localAddress.getPath();
    }

    /**
     * Returns the set of peers of this group
     *
     * @return Set
     */
    public Set getPeers() {
        return peerList;

    }

    /**
     * Returns this peer if peerGroup contains it, otherwise EMPTY_GROUP
     *
     * @param peerGroup PeerGroup
     * @return PeerGroup sub group
     */
    public PeerGroup intersection(PeerGroup peerGroup) {
        if (peerGroup.contains(this)) {
            return this;
        } else {
            return PeerGroup.EMPTY_GROUP;
        }

    }

    public URI getURI() {
        return localAddress;
    }


}
