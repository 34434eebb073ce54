/*
 * Reads everything one accepted client sends until the client ends its output, then passes the
 * text, the sender address and the connection id to the consumer as one object. It runs on its own
 * thread, started by the server for each connection. After a successful read the socket stays open
 * and registered, so a later reply can use the same connection id. On a read failure it closes its
 * streams, sweeps the shared connection map and sends an error payload.
 */
package net.brileno.tcp.plugin;

import android.os.Build;
import android.util.Log;

import com.getcapacitor.JSObject;

import io.sentry.Sentry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.function.Consumer;

final class Receiver implements Runnable {

	private final Socket client;
	private final Consumer<JSObject> consumer;
	/**
	 * Id under which the server stored this socket in SocketListManager; it is sent back so
	 * JavaScript can address its reply to this connection.
	 */
	private final String connectionId;
	private final String TAG = Receiver.class.getName();

	public Receiver(Socket client, Consumer<JSObject> consumer, String connectionId) {
		this.client = client;
		this.consumer = consumer;
		this.connectionId = connectionId;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		BufferedInputStream bufferedStream = null;
		DataInputStream stream = null;

		try {
			bufferedStream = new BufferedInputStream(client.getInputStream());
			stream = new DataInputStream(bufferedStream);
			var streamReader = new InputStreamReader(stream);
			reader = new BufferedReader(streamReader);

			// Blocks until the peer shuts down its output or closes the socket; a client that does
			// neither keeps this thread waiting.
			var data = getPayloadString(reader);

			// Below API level 24 (Android N) the consumer is not called, so the read data is not
			// delivered there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				consumer.accept(wrapResponseData(data));
			}
		} catch (IOException e) {
			// Streams are closed only on this failure path; after a successful read the socket
			// stays open for the reply.
			if (reader != null) {
				try {
					reader.close();
					stream.close();
					bufferedStream.close();
				} catch (IOException exception) {
					Log.e(TAG, Constants.FAILED_TO_CLOSE_STREAMS);
				}
			}

			Log.e(TAG, Constants.FAILED_TO_CREATE_STREAMS);
			var socketList = SocketListManager.getInstance();
			socketList.cleanUpSocketList();

			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_CREATE_STREAMS);
			Sentry.captureException(e);
		} finally {
			Log.i(TAG, Constants.TUNNEL_CLOSED);
		}
	}

	/**
	 * Joins lines with "\n" between them but not after the last, so a trailing line break is lost:
	 * input "a\nb\n" yields "a\nb", and empty input yields an empty string.
	 */
	private String getPayloadString(BufferedReader reader) throws IOException {
		var dataAccumulator = new StringBuilder();

		String line;
		var separator = "";
		while ((line = reader.readLine()) != null) {
			dataAccumulator.append(separator).append(line);
			separator = "\n";
		}

		return dataAccumulator.toString();
	}

	/**
	 * The keys senderIp, connectionId and data are what the JavaScript side reads from the client
	 * message event.
	 */
	private JSObject wrapResponseData(String data) {
		var senderIp = client.getInetAddress().getHostAddress();
		Log.i(TAG, "SENDER IP:" + senderIp);
		var response = new JSObject();
		response.put("senderIp", senderIp);
		response.put("connectionId", connectionId);
		response.put("data", data);

		return response;
	}

}
