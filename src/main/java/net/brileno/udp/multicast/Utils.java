/*
 * Wraps an error text as {error: text} and passes it to the consumer, but only on API level 24 or
 * later; on older versions the error is dropped.
 */
package net.brileno.udp.multicast;

import static net.brileno.udp.multicast.Constants.*;

import android.os.Build;

import com.getcapacitor.JSObject;

import java.util.function.Consumer;

public class Utils {
    public static void addErrorPayloadToConsumer(Consumer consumer, String error) {
        JSObject errorPayload = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            errorPayload.put(ERROR, error);
            consumer.accept(errorPayload);
        }
    }
}
