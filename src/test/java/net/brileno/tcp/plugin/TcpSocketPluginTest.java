/*
 * Tests the TcpSocket plugin in both directions over real loopback sockets. As a server on port
 * 55698 it passes client messages to the web layer and replies by connection id; as a client it
 * sends to a server and reports the answer or a failure as Server events. The last test drives
 * SocketListManager and Server directly to check that a reply is delivered once and then removes
 * its connection.
 */
package net.brileno.tcp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brileno.kds.AppLauncher;
import com.brileno.kds.WebLayer;
import com.getcapacitor.JSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpSocketPluginTest {

    private WebLayer web;

    @Before
    public void startApp() {
        web = new WebLayer(AppLauncher.start());
    }

    private JSObject call(String methodName, JSObject options) {
        return web.call("TcpSocket", methodName, options);
    }

    private String status(String methodName, JSObject options) {
        return call(methodName, options).getJSObject("data").getString("status");
    }

    /**
     * Retries for up to 101 attempts 50 ms apart, about five seconds, since the plugin's server
     * may not be listening yet when start answers; the last ConnectException is rethrown.
     */
    private static Socket connect(int port) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static BufferedReader reader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    @Test
    public void serverPassesClientMessagesOnAndAnswersThem() throws Exception {
        String events = web.addListener("TcpSocket", "Client_Message_Event");
        assertEquals("server started", status("start", new JSObject()));

        try (Socket client = connect(55698)) {
            PrintWriter writer = new PrintWriter(client.getOutputStream(), true);
            writer.println("order 12");
            writer.println("table 4");
            // Closing the output ends the client's stream; the test then expects both lines to
            // arrive as one event, joined by a newline with no trailing one.
            client.shutdownOutput();

            JSObject message = web.await(events, 1).get(0).getJSObject("data");
            assertEquals("order 12\ntable 4", message.getString("data"));
            assertEquals("127.0.0.1", message.getString("senderIp"));
            String connectionId = message.getString("connectionId");
            assertTrue(connectionId.startsWith("Connection-"));

            JSObject reply = new JSObject().put("id", connectionId).put("response", "order taken");
            assertEquals("message sent to the client", status("respondToClient", reply));
            assertEquals("order taken", reader(client).readLine());
        }
        // After the client has closed, an empty id is refused with an error rather than a status.
        JSObject noId = call("respondToClient", new JSObject().put("id", "").put("response", "lost"));
        assertEquals("empty connection id", noId.getJSObject("error").getString("message"));
    }

    @Test
    public void sendMessageToServerPassesTheAnswerOn() throws Exception {
        String events = web.addListener("TcpSocket", "Server");
        // Port 0 lets the system pick a free port; the plugin takes the port as a string.
        try (ServerSocket server = new ServerSocket(0)) {
            JSObject options = new JSObject().put("ip", "127.0.0.1").put("port", String.valueOf(server.getLocalPort()))
                    .put("message", "order ready").put("messageId", "m-1");
            assertEquals("message sent to the server", status("sendMessageToServer", options));

            // sendMessageToServer has already answered before this accept, so the send is expected
            // to proceed in the background and the reply to arrive later as a Server event.
            try (Socket peer = server.accept()) {
                assertEquals("order ready", reader(peer).readLine());
                new PrintWriter(peer.getOutputStream(), true).println("ready noted");
            }
        }
        assertEquals("ready noted", web.await(events, 1).get(0).getJSObject("data").getString("data"));
    }

    @Test
    public void sendMessageToServerReportsUnreachableAndInvalidPorts() throws Exception {
        String events = web.addListener("TcpSocket", "Server");
        int closedPort;
        // Opening and closing a socket on a free port yields a port that nothing listens on.
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        JSObject options = new JSObject().put("ip", "127.0.0.1").put("port", String.valueOf(closedPort))
                .put("message", "order ready").put("messageId", "m-2");
        assertEquals("message sent to the server", status("sendMessageToServer", options));
        JSObject error = web.await(events, 1).get(0).getJSObject("data");
        // The failure arrives as an event tagged with the messageId, while the call itself still
        // reported the message as sent; the leading space is part of the expected text.
        assertEquals(" failed to send message to the provided ip and port", error.getString("error"));
        assertEquals("m-2", error.getString("messageId"));

        options.put("port", "port");
        // A non-numeric port fails at once, in the call's own status.
        assertEquals(" failed to initilaize client connection", status("sendMessageToServer", options));
    }

    @Test
    public void isConnectedToInternetPingsGoogle() {
        // In the test command's network namespace google.com is this machine.
        assertEquals("ONLINE", status("isConnectedToInternet", new JSObject()));
    }

    @Test
    public void aConnectionIsRepliedToOnceByItsId() throws Exception {
        SocketListManager socketList = SocketListManager.getInstance();
        List<JSObject> errors = new ArrayList<>();
        // Errors the Server reports are gathered in a list instead of going to the bridge.
        Server server = new Server(errors::add);
        try (ServerSocket listener = new ServerSocket(0);
             Socket client = new Socket("127.0.0.1", listener.getLocalPort());
             Socket accepted = listener.accept()) {
            // The accepted end is registered under a fresh id taken from the singleton list.
            String connectionId = socketList.getConnectionId();
            socketList.insertSocket(accepted, connectionId);
            assertSame(accepted, socketList.getSocketForId(connectionId));

            // The unknown id is expected to produce the single error; the reply to the known id is
            // written once, and its socket is dropped from the list.
            server.replyToConnection("Connection-unknown", "not for you");
            server.replyToConnection(connectionId, "for you");
            assertNull(socketList.getSocketForId(connectionId));
            BufferedReader reader = reader(client);
            assertEquals("for you", reader.readLine());
            // A null second line means the stream ended after the reply, so the socket was closed
            // once it had been answered.
            assertNull(reader.readLine());
            assertEquals(1, errors.size());
            assertEquals(" failed to send message to the provided ip and port", errors.get(0).getString("error"));
        }
    }
}
