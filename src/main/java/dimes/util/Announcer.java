package dimes.util;

/** Announcer is the interface of any class that wants to support the announcing mechanism.
 *  It contains the basic operations for adding/removing and announcing listeners
 */
public interface Announcer {

  public void addListener(Listener l);
  
  public void removeListener(Listener l);
  
  /**
   * Announces to the listeners added through addListener.
   */
  public void announce();
}
