package dimes.treeroute.util;

/**
 * This class contain some diagnostic information about the environment in which the agent is running.
 */

public class TreerouteDiagnostics {
  
  private final boolean ntpFailed;
  private final boolean machineUnderNAT;
  private final boolean hasPublicIP;
  private final boolean spoofingEnabled;

  /**
   * All four flags are final, so they are fixed once constructed.
   */
  public TreerouteDiagnostics(boolean ntpFailed, boolean machineUnderNAT, boolean hasPublicIP, boolean spoofingEnabled) {
    this.ntpFailed = ntpFailed;
    this.machineUnderNAT = machineUnderNAT;
    this.hasPublicIP = hasPublicIP;
    this.spoofingEnabled = spoofingEnabled;
  }

}
