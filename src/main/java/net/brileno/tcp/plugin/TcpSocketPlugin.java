/*
 * Exposes the TCP server and client to JavaScript as a Capacitor plugin named TcpSocket. On load
 * it creates the TcpSocket bridge, wires its two consumers to methods that forward payloads as
 * plugin events, and starts Sentry. Each plugin method reads its arguments from the call,
 * delegates, and resolves with a "status" string; only respondToClient rejects, when the id is
 * missing. Results of the network work itself arrive later as events, not as call results.
 */
package net.brileno.tcp.plugin;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

@CapacitorPlugin(name = "TcpSocket")
public class TcpSocketPlugin extends Plugin {

    private static final String TAG = TcpSocketPlugin.class.getCanonicalName();
    private TcpSocket tcpSocketImpl;

    @Override
    public void load() {
        super.load();
        tcpSocketImpl = new TcpSocket();
        // Consumers are set here, during load, because this call creates the server that start and
        // respondToClient use.
        tcpSocketImpl.setConsumer(this::receiveMessageFromClient, this::receiveMessageFromServer);
        SentryAndroid.init(getContext(), options -> {
            options.setDsn(Constants.SENTRY_DSN);
        });
        Sentry.captureMessage("Sentry Initiated For TCP Plugin");
    }

    @PluginMethod()
    public void start(PluginCall call) {
        // The status only tells whether the server thread started; bind errors come later as
        // client message events.
        var startInfo = tcpSocketImpl.start();
        var response = new JSObject();
        response.put("status", startInfo);
        call.resolve(response);
    }

    @PluginMethod()
    public void isConnectedToInternet(PluginCall call) {
        // The ping runs inside this call, so the call resolves only after ping exits.
        String status = tcpSocketImpl.isConnectedToInternet();
        final var response = new JSObject();
        response.put("status", status);
        call.resolve(response);
    }

    @PluginMethod()
    public void respondToClient(PluginCall call) {
        var connectionId = call.getString("id");
        var replyData = call.getString("response");

        // Checked here so an empty id is rejected, not resolved; TcpSocket repeats the check but
        // answers with a status string.
        if (connectionId != null && !connectionId.isEmpty()) {
            var sendingRespose = tcpSocketImpl.respondToClient(connectionId, replyData);
            var response = new JSObject();
            response.put("status", sendingRespose);
            call.resolve(response);
        } else {
            call.reject(Constants.EMPTY_CONNECTION_ID);
        }
    }

    @PluginMethod()
    public void sendMessageToServer(PluginCall call)  {
        // Arguments are passed on unchecked; a missing or invalid port comes back as the failure
        // status, not as a rejection.
        var ipAddress = call.getString("ip");
        var port = call.getString("port");
        var message = call.getString("message");
        var messageId = call.getString("messageId");

        var tcpClientAction = tcpSocketImpl.sendMessageToServer(ipAddress, port, message, messageId);
        var response = new JSObject();
        response.put("status", tcpClientAction);
        call.resolve(response);
    }

    /**
     * Receives what the server read from a client, or a server error payload, and emits it under
     * the client message event.
     */
    public void receiveMessageFromClient(JSObject response) {
        String message = "Client responded to server:" + response;
        Log.i(TAG, message);
        notifyListeners(Constants.CLIENT_MESSAGE_EVENT, response);
    }

    /**
     * Receives a remote server's reply line, or a client error payload with messageId, and emits
     * it under the server event name.
     */
    public void receiveMessageFromServer(JSObject response) {
        String message = "Server responded to server:" + response;
        Log.i(TAG, message);
        notifyListeners(Constants.SERVER_MESSAGE_EVENT, response);
    }

}
