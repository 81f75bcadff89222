/*
 * Stand-in for the NTP servers the rendezvous server names (NTP-Servers-List). Not a real time
 * server: it answers each NTP request on UDP 127.0.0.1:12300 with this machine's clock, so the
 * agent's time synchronization measures a real (near zero) offset and delay.
 */
package stubs;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpStandIn {

    public static final int PORT = 12300;

    static void start() throws IOException {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (BindException e) {
            return;
        }
        Thread thread = new Thread(() -> serve(socket), "ntp stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(DatagramSocket socket) {
        while (true) {
            try {
                DatagramPacket datagram = new DatagramPacket(new byte[48], 48);
                socket.receive(datagram);
                TimeStamp received = TimeStamp.getCurrentTime();
                NtpV3Impl request = new NtpV3Impl();
                request.setDatagramPacket(datagram);

                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                reply.setStratum(1);
                reply.setReferenceId(0x4C4F434C); // "LOCL": the local clock
                reply.setReferenceTime(received);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(received);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket answer = reply.getDatagramPacket();
                answer.setSocketAddress(datagram.getSocketAddress());
                socket.send(answer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
