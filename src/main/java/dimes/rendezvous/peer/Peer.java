package dimes.rendezvous.peer;

/**
<p>A simple Peer interface which should be implemented by peer members of registering with a Rendezvous Server.</p>
<p>A Peer is composed of two XML header and footers with the received data in between.</p>
<p>For example an IPPeer will have this structure: </p>
<code>
<IPEndPoint address="203.0.113.1" port="1234" > 
   "Payload"
</IPEndPoint>
</code>
<p>Whereas an AgentIndexedPeer will have this form:</p>
<code>
<Agent index="741" > 
   "Payload"
</Agent>
</code>
*     
*/
public interface Peer {


    /**
     * Returns the Header of the peer
     * @return String
     */
    public String getSourcePeerHeader();

    /**
     * Returns the Trailer of the Peer
     * @return String
     */
    public String getSourcePeerTrailer();

    /**
     * Returns the name of the Peer
     * @return String
     */
    public String getPeerName();




}
