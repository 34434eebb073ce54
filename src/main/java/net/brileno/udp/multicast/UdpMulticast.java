/*
 * Starts the publisher and receiver on a new thread for each call and hands the receiver the
 * consumer set earlier, so setConsumer must run before startMulticastReceiver.
 */
package net.brileno.udp.multicast;

import static net.brileno.udp.multicast.Constants.*;

import com.getcapacitor.JSObject;

import java.util.function.Consumer;

public class UdpMulticast {
    private Consumer<JSObject> receiverConsumer;

    public void setConsumer(Consumer<JSObject> consumer) {
        this.receiverConsumer = consumer;
    }

    public String startMulticastService(String value) {
        try {
            publishMulticastMessage(value);
            // Returned as soon as the thread starts; a send that fails inside the thread is only
            // logged, and this catch only sees errors from starting it.
            return DATA_SENT_SUCCESSFULLY;
        } catch (Exception ex) {
            return FAILED_TO_SEND_DATA;
        }
    }

    public void publishMulticastMessage(String value) {
        MulticastPublisher multicastPublisher = new MulticastPublisher(value);
        Thread multicastPublisherThread = new Thread(multicastPublisher);
        multicastPublisherThread.start();
    }

    public String startMulticastReceiver() {
        MulticastReceiver multicastReceiver = new MulticastReceiver(receiverConsumer);
        Thread receiverThread = new Thread(multicastReceiver);
        receiverThread.start();
        return RECEIVER_INITIATED;
    }
}
