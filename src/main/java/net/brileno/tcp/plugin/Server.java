/*
 * Accepts TCP clients on a fixed port in a background thread. Each client gets a generated
 * connection id, an entry in the shared SocketListManager map and a Receiver thread that reads its
 * message. A later replyToConnection looks the socket up by that id, hands it to a Writer thread
 * and removes it from the map, so each connection is answered at most once. Failures are logged
 * and reported to Sentry; on the start, accept and reply paths they also reach the consumer as
 * error payloads.
 */
package net.brileno.tcp.plugin;

import android.util.Log;

import com.getcapacitor.JSObject;

import io.sentry.Sentry;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

public final class Server implements Runnable {

	private final String TAG = Server.class.getName();
	private final SocketListManager socketList;
	private final Consumer<JSObject> consumer;
	/**
	 * Set only inside run, so it stays null until the server thread has bound the port.
	 */
	private ServerSocket serverSocket;

	public Server(Consumer<JSObject> consumer) {
		this.socketList = SocketListManager.getInstance();
		this.consumer = consumer;
	}

	/**
	 * Returns at once; a failure to bind the port reaches the consumer later, not the caller.
	 */
	public void startServer() {
		var serverThread = new Thread(this);
		serverThread.setPriority(Thread.NORM_PRIORITY);
		serverThread.start();
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(Constants.PORT);
			Log.i(TAG, Constants.WAITING_FOR_CONNECTIONS);
			waitForNewConnection();
		} catch (IOException exception) {
			Log.e(TAG, Constants.FAILED_TO_START_SOCKET);
			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_START_SOCKET);
		}
	}

	private void waitForNewConnection() {
		// Loops forever: an accept failure is reported and the loop tries again, so this thread
		// never ends.
		while (true) {
			try {
				var socket = serverSocket.accept();
				initSocket(socket);
			} catch (IOException e) {
				Log.e(TAG, Constants.FAILED_TO_ACCEPT_CONNECTION);
				Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_ACCEPT_CONNECTION);
				Sentry.captureException(e);
			}
		}
	}

	private void initSocket(Socket socket) {
		try {
			// The socket is stored before the Receiver starts, so the id in the delivered message
			// already resolves when JavaScript replies.
			var connectionId = socketList.getConnectionId();
			socketList.insertSocket(socket, connectionId);
			var clientThread = new Receiver(socket, consumer, connectionId);
			new Thread(clientThread).start();

			Log.i(TAG, Constants.CLIENT_CONNECTED);
		} catch (Exception e) {
			Log.e(TAG, Constants.FAILED_TO_INITIALIZE_CONNECTION);
            Sentry.captureException(e);
		}
	}

	/**
	 * An unknown id, one already replied to or one removed by cleanup, gets the same error payload
	 * as a send failure.
	 */
	public void replyToConnection(String connectionId, String message) {
		var socket = socketList.getSocketForId(connectionId);
		if (socket != null) {
			try {
				initializeWriterSocket(socket, connectionId, message);
			} catch (Exception exception) {
				Log.e(TAG, Constants.FAILED_TO_SEND_MESSAGE);
				Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_SEND_MESSAGE);
                Sentry.captureException(exception);
            }
		} else {
			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_SEND_MESSAGE);
		}
	}

	private void initializeWriterSocket(Socket socket, String connectionId, String message) {
		try {
			var writerThread = new Writer(socket, message, consumer);
			new Thread(writerThread).start();
			// The entry is removed as soon as the thread has started, not after the write ends;
			// the Writer keeps its own reference to the socket and closes it.
			socketList.removeSocketForId(connectionId);
		} catch (Exception exception) {
			Log.e(TAG, Constants.FAILED_TO_SEND_MESSAGE);
			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_SEND_MESSAGE);
            Sentry.captureException(exception);
		}
	}

}
