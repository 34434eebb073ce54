/*
 * Connects plugin calls to the server and the client: it builds the Server with the client-message
 * consumer, starts it, forwards replies by connection id and starts one TcpClient thread per
 * outgoing message. Each method returns a status string instead of throwing. setConsumer must run
 * before start or respondToClient, since it creates the server.
 */
package net.brileno.tcp.plugin;

import com.getcapacitor.JSObject;

import io.sentry.Sentry;

import java.util.function.Consumer;

public class TcpSocket {

    private Server server;
    private TcpClient tcpClient;
    private Consumer<JSObject> clientConsumer;

    /**
     * Success only means the thread was started; a port that cannot be bound is reported later
     * through the consumer.
     */
    public String start() {
        try {
            server.startServer();
            return Constants.SERVER_STARTED;
        } catch (Exception e) {
            return Constants.FAILED_TO_START_SOCKET;
        }
    }

    /**
     * The first consumer receives server-side events, the second is handed to every TcpClient.
     */
    public void setConsumer(Consumer<JSObject> consumer, Consumer<JSObject> clientConsumer) {
        this.clientConsumer = clientConsumer;
        server = new Server(consumer);
    }

    public String respondToClient(String connectionId, String data) {

        if (connectionId == null || connectionId.isEmpty()) {
            return Constants.NULL_ID;
        }

        try {
            server.replyToConnection(connectionId, data);
            // Returned once the reply is handed off; delivery errors arrive through the consumer
            // instead.
            return Constants.MESSAGE_SENT_TO_CLIENT;
        } catch (Exception e) {
            Sentry.captureException(e);
            return Constants.FAILED_TO_SEND_MESSAGE;
        }
    }

    /**
     * Runs the system ping once against a fixed host and maps exit code 0 to "ONLINE", any other
     * code to "OFFLINE" and any exception to "ERROR"; waitFor blocks the calling thread until ping
     * exits.
     */
    public String isConnectedToInternet() {
        String result;
        try {
            String command = "ping -c 1 google.com";
            Process process = Runtime.getRuntime().exec(command);
            result = (process.waitFor() == 0) ? "ONLINE" : "OFFLINE";
            process.destroy();
        } catch (Exception ex) {
            Sentry.captureException(ex);
            result = "ERROR";
        }
        return result;
    }

    public String sendMessageToServer(String receiverIpAddress, String receiverPort, String message, String messageId) {
        try {
            // A port that is not a number throws NumberFormatException and yields the failure
            // status: "80a" fails, while "8080" starts a client.
            var port = Integer.parseInt(receiverPort);
            tcpClient = new TcpClient(clientConsumer, receiverIpAddress, port, message, messageId);
            // Each call replaces tcpClient, so the field holds only the latest client.
            new Thread(tcpClient).start();
            return Constants.MESSAGE_SENT_TO_SERVER;
        } catch (Exception ex) {
            Sentry.captureException(ex);
            return Constants.FAILED_TO_INITIALIZE_CLIENT_CONNECTION;
        }
    }

}
