package net.brileno.udp.multicast;

import static org.junit.Assert.assertEquals;

import com.brileno.kds.AppLauncher;
import com.brileno.kds.WebLayer;
import com.getcapacitor.JSObject;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpMulticastPluginTest {

    private WebLayer web;
    /**
     * The callbackId of the receiver's events, shared by the warm-up and the tests.
     */
    private String events;

    @Before
    public void startAppAndReceiver() throws Exception {
        web = new WebLayer(AppLauncher.start());
        events = web.addListener("UdpMulticast", "Multicast_message_received_event");
        JSObject started = web.call("UdpMulticast", "startMulticastReceiver", new JSObject());
        assertEquals("Multicast Receiver Initiated", started.getJSObject("data").getString("status"));
        // The receiver joins the group on its own thread: send until it hears one.
        while (web.messages(events).isEmpty()) {
            // Several ready messages may be heard before the loop sees one, which is why received
            // filters them out.
            send("ready");
            Thread.sleep(50);
        }
    }

    private static void send(String message) throws Exception {
        byte[] bytes = message.getBytes();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("230.0.0.0"), 4446));
        }
    }

    /** Waits for count events after the warm-up's "ready" ones; returns their data. */
    private List<JSObject> received(int count) {
        List<JSObject> received = new ArrayList<>();
        // Events whose data is ready are skipped, leaving the test's own messages in the order
        // they came.
        for (JSObject event : web.await(events, count, event -> !"ready".equals(event.getJSObject("data").getString("data")))) {
            received.add(event.getJSObject("data"));
        }
        assertEquals(count, received.size());
        return received;
    }

    @Test
    public void receiverPassesEveryDatagramOnUntilEnd() throws Exception {
        send("order 7 ready");
        // end is still passed on as an event, after which the receiver is expected to close its
        // socket.
        send("end");

        List<JSObject> received = received(2);
        assertEquals("order 7 ready", received.get(0).getString("data"));
        assertEquals("127.0.0.1", received.get(0).getString("senderIp"));
        assertEquals("end", received.get(1).getString("data"));
        // Its port is closed: a socket that shares no port can bind it.
        for (int attempt = 0; ; attempt++) {
            // Binding succeeds only once nothing holds port 4446; it is tried up to 101 times, 20
            // ms apart.
            try (DatagramSocket port = new DatagramSocket(4446)) {
                break;
            } catch (BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void startMulticastServiceSendsToTheGroup() throws Exception {
        for (String message : new String[] {"first", "second"}) {
            JSObject sent = web.call("UdpMulticast", "startMulticastService", new JSObject().put("message", message));
            assertEquals("Data sent successfully", sent.getJSObject("data").getString("status"));
        }

        List<JSObject> received = received(2);
        assertEquals("first", received.get(0).getString("data"));
        assertEquals("second", received.get(1).getString("data"));
        send("end");
    }

    @Test
    public void longMessagesAreCutTo256BytesAndLeaveNoStaleBytes() throws Exception {
        // The 300 bytes are cut to 256, and the short message after them must not carry the long
        // one's remaining bytes.
        send("x".repeat(300));
        send("short");

        List<JSObject> received = received(2);
        assertEquals("x".repeat(256), received.get(0).getString("data"));
        assertEquals("short", received.get(1).getString("data"));
        send("end");
    }
}
