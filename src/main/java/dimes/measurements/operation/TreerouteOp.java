/*
 * Treeroute operation used by both the server and the client side. It records the peer agent ID
 * and public IP, the destination IP, protocol, timeout and this agent's role, and runs through
 * Measurements.execute as a timed operation. The constructor fills every field, and setters can
 * change peer, destination and role later. Each instance keeps its own initial port.
 */
package dimes.measurements.operation;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Task;

public class TreerouteOp extends MeasurementOp {
    // Static members

    public static final int SERVER = 101;
    public static final int CLIENT = 202;
    /**
     * The default of 1 is always replaced by the constructor's aProtocol.
     */
    int protocol = Protocol.ICMP;
    /**
     * Set by the constructor; 33435 is the usual value.
     */
    public int initialPort = 33435;

    // Members

    private String peerAgentID;
    private String destAddressIP;
    private String peerAddressIP;
    /**
     * Set once from the constructor argument; there is no setter.
     */
    private final long timeout;

    /**
     * Not checked: any int passed to the constructor or setRole is kept as is.
     */
    private int role; // Either TreerouteOp.SERVER or TreerouteOp.CLIENT

    private boolean overrideCapability = true;

    /**
     * Constructor.
     * Used for both the server and the client of the Treeroute Measurement
     *
     * @param containingTask the task that contains this operation
     */
    public TreerouteOp(String peerAgentId, String destAddressIP, int aProtocol, int anInitialPort, long timeout, 
                       Task containingTask, String peerAgentIP, int treerouteRole) 
    {
        super(containingTask);
        this.peerAgentID = peerAgentId;
        this.destAddressIP = destAddressIP;
        this.peerAddressIP = peerAgentIP;
        this.protocol = aProtocol;
        this.initialPort = anInitialPort;
        this.timeout = timeout;
        this.role = treerouteRole;
    }

    public String toString() {
        // Shows peer ID and destination but not the peer IP or role; the protocol name runs
        // straight into "Time~: " with no space.
        return MeasurementType.getName(MeasurementType.TREEROUTE) + " Peer:(Agent#)" + peerAgentID + " " + destAddressIP + " " + Protocol.getName(protocol) + "Time~: " + timeout;
    }

    public boolean execute() {
        return Measurements.execute(this);
    }

    /**
     * Returns protocol
     * @return the protocol
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * Returns the initial port.
     * @return int
     */
    public int getInitialPort() {
        return initialPort;
    }

    public boolean isTimedOperation() {
        return true;
    }

    /**
     * Returns the role
     */
    public int getRole() {
        return role;
    }

    /**
     * Returns the peer agent built from its agent ID.
     */
    public AgentIndexedPeer getPeerAgent() {
        // Parses the agent ID on each call; a null or non-numeric ID throws NumberFormatException.
        return new AgentIndexedPeer(Integer.parseInt(this.peerAgentID));
    }

    /**
     * Returns the Public IP address of the destination.
     */
    public String getDestAddress() {
        return this.destAddressIP;
    }

    /**
     * Returns the Public IP address of the Peer agent.
     */
    public String getPeerAgentAddress() {
        return this.peerAddressIP;
    }

    /**
     * Sets the peer's public IP.
     */
    public void setPeerAddressIP(String ip) {
        this.peerAddressIP = ip;
    }

    /**
     * Sets the destination's public IP.
     */
    public void setDestIPAddress(String ip) {
        this.destAddressIP = ip;
    }

    /**
     * Assign the other peer's agent ID.
     */
    public void setPeerAgentID(String agentID) {
        this.peerAgentID = agentID;
    }

    /**
     * Sets the role of this operation. Client or Server
     */
    public void setRole(int role) {
        this.role = role;
    }

    public void setOverride(boolean override) {
        this.overrideCapability = override;
    }

    public boolean overrideCapability() {
        return this.overrideCapability;
    }
}
