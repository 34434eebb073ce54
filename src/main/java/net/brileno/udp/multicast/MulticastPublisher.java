/*
 * Sends one UDP datagram containing the given text to the multicast group on a background thread,
 * then closes the socket. run opens a DatagramSocket on a free local port, sends the message bytes
 * to MULTICAST_IP:PORT, and logs success or failure; errors are only logged, never returned to the
 * caller.
 */
package net.brileno.udp.multicast;

import static net.brileno.udp.multicast.Constants.*;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class MulticastPublisher implements Runnable {
    private final String TAG = MulticastPublisher.class.getName();
    private final String message;
    private DatagramSocket socket;

    public MulticastPublisher(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        multicastMessage();
    }

    private void multicastMessage() {
        initializeAndMulticastMessage();
        // The socket stays null if its constructor threw, so it is closed only when it was
        // created.
        if (socket != null) {
            socket.close();
        }
    }

    private void initializeAndMulticastMessage() {
        try {
            socket = new DatagramSocket();
            InetAddress group = InetAddress.getByName(MULTICAST_IP);
            byte[] buf = message.getBytes();

            DatagramPacket packet = new DatagramPacket(buf, buf.length, group, PORT);
            socket.send(packet);
            Log.i(TAG, DATA_SENT_SUCCESSFULLY);
        } catch (Exception e) {
            Log.e(TAG, FAILED_TO_START_SOCKET, e);
        }
    }
}
