package dimes.rendezvous.message.request;

/**
 * A request answered by the peer registry itself (register, NTP server list, treeroute
 * queries) rather than relayed to other peers.
 */
public interface PeerRegistryQuery extends PeerRequest {
}
