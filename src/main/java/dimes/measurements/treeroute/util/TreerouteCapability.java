package dimes.measurements.treeroute.util;

import dimes.measurements.operation.TreerouteOp;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.IOException;
import java.util.Vector;

/**
 * Immutable snapshot of the probe results that decides which role this machine may take.
 */
public class TreerouteCapability {

	private final boolean ntpFailed;
	private final boolean machineUnderNAT;
	private final boolean hasPublicIP;
	private final boolean spoofingEnabled;

	public TreerouteCapability(boolean ntpFailed, boolean machineUnderNAT,boolean hasPublicIP, boolean spoofingEnabled) {
		this.ntpFailed = ntpFailed;
		this.machineUnderNAT = machineUnderNAT;
		this.hasPublicIP = hasPublicIP;
		this.spoofingEnabled = spoofingEnabled;
	}

	/**
	 * The client role needs NTP sync and spoofing; NAT and the public IP do not matter here.
	 */
	public boolean isClientEnabled() {
		if (!ntpFailed && spoofingEnabled) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The server role needs a public IP and NTP sync; spoofing does not matter here.
	 */
	public boolean isServerEnabled() {
		if (hasPublicIP && !ntpFailed) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEnabled(int role){
		if (role == TreerouteOp.CLIENT){
			return isClientEnabled();
		}
		else if(role == TreerouteOp.SERVER){
			return isServerEnabled();
		}
		else{
			// Any other role code is logged and treated as enabled.
			System.err.println("Invalid Treeroute operation role :"+role);
			return true;
		}
	}
	
	/**
	 * Gives one readable reason per failed check, and is empty when all checks pass. When spoofing
	 * is off, exactly one of the two spoofing lines is added, chosen by NAT.
	 */
	public Vector explain(){
		Vector vec = new Vector();
		if (ntpFailed){
			vec.add("Ntp Synchronization via UDP Failed. UDP is probably disabled in your Firewall.");
		}
		if (machineUnderNAT){
			vec.add("Machine is Under NAT.");
		}
		if (!hasPublicIP){
			vec.add("Could not detect Public IP. Try reconnecting to the internet and restarting the agent.");
		}
		if (!spoofingEnabled && !machineUnderNAT){
			vec.add("Spoofing IPs is not enabled on your machine. Your ISP probably blocks Spoofed Packets.");
		}
		if (!spoofingEnabled && machineUnderNAT){
			vec.add("Spoofing IPs is not enabled on your machine. Your machine is under NAT.");
		}
		
		return vec;
	}
	
	public void reportToPropertiesFile(){
		try {
			// NTP is stored as success (the negation of ntpFailed), while the other flags are
			// stored as they are. hasPublicIP appears only through ServerEnabled.
			PropertiesBean.setProperty("init.policies.measurements.treeroute.NTP",String.valueOf(!ntpFailed));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.NAT",String.valueOf(machineUnderNAT));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.Spoofer",String.valueOf(spoofingEnabled));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.ClientEnabled",String.valueOf(isClientEnabled()));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.ServerEnabled",String.valueOf(isServerEnabled()));
		} catch (IOException e) {
			// A failed write is only logged, and the properties after it are not written.
			Loggers.getLogger().warning("Error while reporting Treeroute capability :"+e.getMessage());
		}
	}
	
	
}
