package dimes.state.user;

import java.util.Vector;

/**
 * The user and agent details a properties update asks for, and its outcome. A detail left null
 * is not to be changed; once the server has answered, only the changes it accepted stay set.
 */
public class UpdateDetailsStatus {

    public String userName = null;
    public String agentName = null;
    public String country = null;
    public String email = null;
    public String groupAction = null;
    public String groupName = null;
    public String autoUpdate = null;
    // Non-null when the user has a password after the update.
    public String hasPassword = null;

    public Vector errorMessages = new Vector();
    public Vector successMessages = new Vector();
    public boolean updateCanceled = false;
}
