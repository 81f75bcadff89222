/*
 * Describes one side of a peer-to-peer packet train: the peer's agent ID and public IP, this
 * agent's role (SERVER or CLIENT), a fixed timeout and an override flag. The constructor keeps the
 * peer ID, peer IP, role, rounds, delay, packet size and initial port; the setters can change some
 * of them later. The client uses getPeerAgent, getPeerAgentAddress and the port and size getters to
 * build its packets, and sends them numberOfRobins times, delay_usec apart; the server receives them
 * until they all came or the timeout passed.
 */
package dimes.measurements.operation;

import dimes.measurements.MeasurementType;
import dimes.measurements.Measurements;
import dimes.measurements.Protocol;
import dimes.rendezvous.peer.AgentIndexedPeer;
import dimes.scheduler.Task;

public class PeerPacketTrainOp extends MeasurementOp {
    // Static members

    public static final int SERVER = 101;
    public static final int CLIENT = 202;
    /**
     * Every instance has protocol 1; no constructor or setter changes it.
     */
    int protocol = Protocol.ICMP;

    // Members

    private String peerAgentID;
    private String peerAddressIP;
    /**
     * Fixed at 30000 ms by the constructor and never reassigned.
     */
    private final long timeout;

    private int role; // Either PeerPacketTrainOp.SERVER or PeerPacketTrainOp.CLIENT
    private int packetSize;
    private int initialPort;
    private int numberOfRobins;
    private int delay_usec;

    /**
     * Starts true; only setOverride changes it.
     */
    private boolean overrideCapability = true;

    /**
     * Constructor.
     * The timeout is fixed; the peer details come from the arguments.
     *
     * @param containingTask the task that contains this operation
     */
    public PeerPacketTrainOp(String peerAgentId, long timeInMillis, String peerAgentIP, 
                             int role, int numberOfRobins, int delay_usec, 
                             int packetsize, int aProtocol, int initialPort, String[] ipList, Task containingTask) 
    {
        super(containingTask);
        this.peerAgentID = peerAgentId;
        this.peerAddressIP = peerAgentIP;
        this.role = role;
        this.packetSize = packetsize;
        this.initialPort = initialPort;
        this.numberOfRobins = numberOfRobins;
        this.delay_usec = delay_usec;
        this.timeout = 30000; // 30 sec.
    }

    public String toString() {
        return MeasurementType.getName(MeasurementType.PEER_PACKETTRAIN) + " Peer:(Agent#)" + peerAgentID + " " + this.peerAddressIP + " " + Protocol.getName(protocol) + "Time~: " + timeout;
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

    public boolean isTimedOperation() {
        // Marks this operation as timed, unlike ping, traceroute and the plain packet train.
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
        // Parses the stored agent ID as a decimal int on every call and returns a new peer object;
        // a null or non-numeric ID throws NumberFormatException.
        return new AgentIndexedPeer(Integer.parseInt(peerAgentID));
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
     * Assign the other peer's agent ID.
     */
    public void setPeerAgentID(String agentID) {
        peerAgentID = agentID;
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


    public short getSourcePort() {
		return (short) initialPort;
	}

	public short getDestPort() {
		return (short) initialPort;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public int getNumberOfRobins() {
		return numberOfRobins;
	}

	/**
	 * Returns the delay between two packets, in microseconds.
	 */
	public int getDelay_usec() {
		return delay_usec;
	}

	/**
	 * Returns how long the server waits for the train, in milliseconds.
	 */
	public long getTimeout() {
		return timeout;
	}
}
