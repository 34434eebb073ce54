/*
 * Writes one reply to a client socket on its own thread: the message and a newline, then a
 * half-close so the peer's read ends, and finally a full close of the socket whether or not the
 * write succeeded. Errors are logged and sent to Sentry only, not to the consumer.
 */
package net.brileno.tcp.plugin;

import android.util.Log;

import com.getcapacitor.JSObject;

import io.sentry.Sentry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.function.Consumer;

final class Writer implements Runnable {

	private final String message;
	private final Socket socket;
	private final Consumer<JSObject> consumer;
	private final String TAG = Receiver.class.getName();

	public Writer(Socket socket, String message, Consumer<JSObject> consumer) {
		this.message = message;
		this.socket = socket;
		this.consumer = consumer;
	}

	@Override
	public void run() {
		// try-with-resources closes the writer, and with it the socket's output stream, before the
		// finally block closes the socket.
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));) {
			writer.write(message);
			writer.newLine();
			writer.flush();
			socket.shutdownOutput();
		} catch (IOException e) {
			Log.e(TAG, Constants.FAILED_TO_SEND_PAYLOAD);
            Sentry.captureException(e);
        } finally {
			try {
				socket.close();
			} catch (IOException iOException) {
				Log.e(TAG, Constants.FAILED_TO_SEND_PAYLOAD);
				Sentry.captureException(iOException);
			}
		}
	}

}
