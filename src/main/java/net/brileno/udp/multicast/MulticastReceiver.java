/*
 * Listens on the multicast group until an "end" message arrives, turning each datagram into a JSON
 * payload for the consumer. run calls a nested chain: bind a MulticastSocket to PORT, resolve the
 * group address, join it, loop on receive, and finally leave the group and close the socket. Each
 * failing step logs and passes an error payload to the consumer through Utils instead of throwing.
 */
package net.brileno.udp.multicast;

import static net.brileno.udp.multicast.Constants.*;

import android.os.Build;
import android.util.Log;

import com.getcapacitor.JSObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.function.Consumer;

final class MulticastReceiver implements Runnable {
    private final String TAG = MulticastReceiver.class.getName();
    private final Consumer<JSObject> consumer;
    private InetAddress group = null;
    private MulticastSocket socket = null;
    /**
     * Reused for every receive; datagrams longer than 256 bytes are truncated to fit.
     */
    private final byte[] buf = new byte[256];
    /**
     * A single object is filled and handed to the consumer for every message, so each new message
     * overwrites the keys of the one before.
     */
    private final JSObject response = new JSObject();

    public MulticastReceiver(Consumer<JSObject> consumer) {
        this.consumer = consumer;
    }


    @Override
    public void run() {
        initializeMulticastSocketWithGroup();
    }

    private void initializeMulticastSocketWithGroup() {
        try {
            socket = new MulticastSocket(PORT);
            Log.i(TAG, MULTICAST_SOCKET_INITIATED);

            initializeAndJoinMulticastGroup();
        } catch (IOException e) {
            Log.e(TAG, FAILED_TO_START_SOCKET, e);
            Utils.addErrorPayloadToConsumer(consumer, FAILED_TO_START_SOCKET);
        }
    }

    private void initializeAndJoinMulticastGroup() {
        try {
            group = InetAddress.getByName(MULTICAST_IP);
            Log.i(TAG, MULTICAST_GROUP_CREATED);
            joinMulticastGroup();
        } catch (IOException e) {
            Log.e(TAG, FAILED_TO_CREATE_MULTICAST_GROUP, e);
            Utils.addErrorPayloadToConsumer(consumer, FAILED_TO_CREATE_MULTICAST_GROUP);
        }
    }

    private void joinMulticastGroup() {
        try {
            socket.joinGroup(group);
            waitForMulticastMessage();
        } catch (IOException e) {
            Log.e(TAG, FAILED_TO_JOIN_MULTICAST_GROUP, e);
            Utils.addErrorPayloadToConsumer(consumer, FAILED_TO_JOIN_MULTICAST_GROUP);
        } finally {
            // Runs after the loop ends or after a failed join, so the socket is closed in both
            // cases.
            leaveMulticastGroup();
        }
    }

    // Keeps receiving until an "end" message arrives.
    private void waitForMulticastMessage() {
        String receivedMessage;
        do {
            Log.i(TAG, WAIT_FOR_DATA);

            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            // Reset so that a failed receive leaves null, which never equals END and keeps the
            // loop going.
            receivedMessage = null;
            try {
                socket.receive(packet);
                // Only the first getLength bytes belong to this datagram; the rest of buf may hold
                // older data. Example: a 3-byte "end" after a 10-byte message reads bytes 0 to 2
                // only.
                receivedMessage = new String(packet.getData(), 0, packet.getLength());
                Log.i(TAG, receivedMessage);
                // The "end" message itself is still forwarded before the loop exits.
                wrapMessageInJson(receivedMessage, packet);
            } catch (IOException e) {
                Log.e(TAG, FAILED_TO_GET_MESSAGE, e);
                Utils.addErrorPayloadToConsumer(consumer, FAILED_TO_GET_MESSAGE);
            }
        } while (!END.equals(receivedMessage));
    }

    private void wrapMessageInJson(String receivedMessage, DatagramPacket packet) {
        // Below API level 24 nothing is sent to the consumer, so messages are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String publisherIpAddress = packet.getAddress().getHostAddress();
            Log.i(TAG, "Publisher IP Address: " + publisherIpAddress);

            response.put(DATA, receivedMessage);
            response.put(SENDER_IP, publisherIpAddress);
            consumer.accept(response);
        }
    }

    private void leaveMulticastGroup() {
        try {
            socket.leaveGroup(group);
        } catch (IOException e) {
            Log.e(TAG, FAILED_TO_LEAVE_GROUP, e);
            Utils.addErrorPayloadToConsumer(consumer, FAILED_TO_LEAVE_GROUP);
        } finally {
            socket.close();
            Log.i(TAG, SOCKET_CLOSED);
        }
    }
}
