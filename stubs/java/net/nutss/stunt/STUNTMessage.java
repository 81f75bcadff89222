/*
 * Stand-in for net.nutss.stunt.STUNTMessage of the NUTSS/STUNT library (not served): the payload
 * of the signaling messages two STUNT endpoints exchange to set up a connection.
 */
package net.nutss.stunt;

import java.net.SocketAddress;

public class STUNTMessage {

    public static class Stage extends net.nutss.Enum {
        public static final Stage STUNT_INVITE = new Stage(1);
        public static final Stage STUNT_ACCEPT = new Stage(2);
        public static final Stage STUNT_ESTABLISHED = new Stage(3);
        public static final Stage STUNT_CALLBACK = new Stage(4);
        public static final Stage STUNT_ABORT = new Stage(5);
        public static final Stage STUNT_SWAP = new Stage(6);

        Stage(int enumeration) {
            super(enumeration);
        }
    }

    /** What the message asks or answers. */
    public Stage stage;
    /** The address the sender expects to be reached at (here: where it listens). */
    public SocketAddress pred;

    public STUNTMessage() {
    }

    STUNTMessage(Stage stage, SocketAddress pred) {
        this.stage = stage;
        this.pred = pred;
    }
}
