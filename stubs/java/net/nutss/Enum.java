/*
 * Stand-in for net.nutss.Enum of the NUTSS/STUNT library (not served): base of the library's
 * numbered constants (message types, stages, states).
 */
package net.nutss;

public class Enum {

    private final int enumeration;

    protected Enum(int enumeration) {
        this.enumeration = enumeration;
    }

    public int getEnumeration() {
        return enumeration;
    }
}
