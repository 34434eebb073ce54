/*
 * Builds an error object keyed "error", with "messageId" in one overload, and passes it to a
 * consumer; below API level 24 nothing is sent.
 */
package net.brileno.tcp.plugin;

import android.os.Build;

import com.getcapacitor.JSObject;

import java.util.function.Consumer;

public class Utils {

	/**
	 * The messageId lets JavaScript match a client-side error to the send that caused it.
	 */
	public static void addErrorPayloadToConsumer(Consumer<JSObject> consumer, String errorMessage, String messageId) {
		final JSObject errorPayload = new JSObject();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			errorPayload.put(Constants.ERROR, errorMessage);
			errorPayload.put(Constants.MESSAGE_ID, messageId);
			consumer.accept(errorPayload);
		}
	}

	public static void addErrorPayloadToConsumer(Consumer<JSObject> consumer, String errorMessage) {
		final JSObject errorPayload = new JSObject();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			errorPayload.put(Constants.ERROR, errorMessage);
			consumer.accept(errorPayload);
		}
	}

}
