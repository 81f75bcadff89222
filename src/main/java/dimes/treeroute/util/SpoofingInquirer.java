/*
 * Always reports spoofing as enabled; the constructor and main do nothing.
 */
package dimes.treeroute.util;

public class SpoofingInquirer {

  public SpoofingInquirer() {
  }
  
  public static void main(String[] args) {
  }

  public static boolean spoofingEnabled() {
    return true;
  }

}
