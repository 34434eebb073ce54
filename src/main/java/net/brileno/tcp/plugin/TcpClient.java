/*
 * Sends one message to a remote server and waits for one reply line, on a thread created for each
 * send. The write step sends the message plus a newline and half-closes the output so the peer
 * sees the end of the stream; the read step then takes a single line and passes it to the consumer
 * under "data". The socket, writer and reader are fields so closeSocket, called from the read
 * step's finally block, can release whatever was opened. Errors in either step reach the consumer
 * tagged with messageId.
 */
package net.brileno.tcp.plugin;

import android.os.Build;
import android.util.Log;

import com.getcapacitor.JSObject;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.function.Consumer;

final class TcpClient implements Runnable {

	private BufferedWriter writer;
	private BufferedReader reader;
	private Socket socket;
	private final String TAG = TcpClient.class.getName();
	private final String serverIpAddress;
	private final int serverPort;
	private final String message;
	private final Consumer<JSObject> consumer;
	private final String messageId;

	public TcpClient(Consumer<JSObject> consumer, String serverIpAddress, int serverPort, String message,
			String messageId) {
		this.serverIpAddress = serverIpAddress;
		this.serverPort = serverPort;
		this.message = message;
		this.consumer = consumer;
		this.messageId = messageId;
	}

	public void run() {
		sendMessage(message);
	}

	private void sendMessage(String message) {
		writeDataToServer(message);
		// Runs even if the write failed; when no socket was created the null check skips reading.
		waitForServerResponse();
	}

	private void writeDataToServer(String message) {
		try {
			socket = new Socket(serverIpAddress, serverPort);
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			writer.write(message);
			writer.newLine();
			writer.flush();
			// Shutting down output ends the stream for the server's Receiver, whose readLine loop
			// would otherwise keep waiting.
			socket.shutdownOutput();
		} catch (IOException e) {
			Log.e(TAG, Constants.FAILED_TO_SEND_MESSAGE);
			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_SEND_MESSAGE, messageId);
			Sentry.captureException(e);
		}
	}

	private void waitForServerResponse() {
		try {
			if (socket != null) {
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Only the first line is read; if the server closes without sending, response is
				// null and is put as is.
				var response = reader.readLine();
				var resultPayloadJSObject = new JSObject();
				resultPayloadJSObject.put("data", response);

				// Below API level 24 the reply is read but not delivered.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					consumer.accept(resultPayloadJSObject);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, Constants.FAILED_TO_GET_RESPONSE);
			Utils.addErrorPayloadToConsumer(consumer, Constants.FAILED_TO_GET_RESPONSE, messageId);
			Sentry.captureException(e);
		} finally {
			closeSocket();
		}
	}

	/**
	 * The three closes share one try, so an exception from an earlier one skips the later ones.
	 */
	private void closeSocket() {
		try {
			if (writer != null) {
				writer.close();
			}

			if (reader != null) {
				reader.close();
			}

			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "E");
		}
	}

}
