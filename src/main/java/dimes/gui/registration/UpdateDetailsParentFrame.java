package dimes.gui.registration;

import dimes.state.user.UpdateDetailsStatus;

/**
 * A frame that sends user details or a password change to the server and is told the outcome.
 */
public interface UpdateDetailsParentFrame {

    /**
     * Called once the update has finished, with what the server accepted and refused.
     */
    public void returnUpdateState(UpdateDetailsStatus updateStat);

    /**
     * Saves the accepted details to the properties file; false when it could not be written.
     */
    public boolean writeUpdatedDetails(UpdateDetailsStatus updateStat);

    /**
     * Called when the user closes the update monitor.
     */
    public void allowExitUpdateFrame();

    public void applyPasswordChange();
}
