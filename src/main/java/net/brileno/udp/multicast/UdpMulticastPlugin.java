/*
 * Exposes the multicast helpers as Capacitor plugin methods and relays receiver output to
 * JavaScript. load builds the UdpMulticast and wires its consumer to
 * receiveMessageFromMulticastPublisher, which emits each data or error payload as a listener
 * event; both plugin methods resolve at once with a status string.
 */
package net.brileno.udp.multicast;

import static net.brileno.udp.multicast.Constants.*;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "UdpMulticast")
public class UdpMulticastPlugin extends Plugin {

    private final String TAG = MulticastReceiver.class.getName();

    private UdpMulticast implementation;

    @Override
    public void load() {
        super.load();
        implementation = new UdpMulticast();
        implementation.setConsumer(this::receiveMessageFromMulticastPublisher);
    }

    @PluginMethod
    public void startMulticastService(PluginCall call) {
        // A missing message yields null, which fails inside the publisher thread while this call
        // still resolves with the success status.
        String value = call.getString("message");

        String status = implementation.startMulticastService(value);
        JSObject ret = new JSObject();
        ret.put("status", status);
        call.resolve(ret);
    }

    @PluginMethod
    public void startMulticastReceiver(PluginCall call) {
        String status = implementation.startMulticastReceiver();
        JSObject ret = new JSObject();
        ret.put("status", status);
        call.resolve(ret);
    }

    /**
     * Called on the receiver thread for every data and error payload.
     */
    public void receiveMessageFromMulticastPublisher(JSObject jsObject) {
        Log.i(TAG, "Server responded to server:" + jsObject);

        notifyListeners(MULTICAST_MESSAGE_RECEIVED_EVENT, jsObject);
    }
}
