package com.brileno.kds;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the app's web layer as native-bridge.js does: posts plugin calls to the WebView's
 * androidBridge and reads every window.Capacitor.fromNative(...) answer and event that comes back.
 */
public class WebLayer {

    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
    private static final long TIMEOUT_MILLIS = 10000;

    private final MessageHandler androidBridge;
    private final RecordingWebView webView;
    private int lastCallbackId;

    public WebLayer(BridgeActivity activity) {
        webView = Shadow.extract(activity.getBridge().getWebView());
        androidBridge = (MessageHandler) webView.getJavascriptInterface("androidBridge");
    }

    /** Posts a call and returns its callbackId, which its answer and any events carry. */
    public String post(String pluginId, String methodName, JSObject options) {
        String callbackId = String.valueOf(++lastCallbackId);
        JSObject message = new JSObject();
        message.put("type", "message");
        message.put("callbackId", callbackId);
        message.put("pluginId", pluginId);
        message.put("methodName", methodName);
        message.put("options", options);
        androidBridge.postMessage(message.toString());
        return callbackId;
    }

    /** Calls a plugin method and waits for its answer: {success, data} or {success, error}. */
    public JSObject call(String pluginId, String methodName, JSObject options) {
        return await(post(pluginId, methodName, options), 1).get(0);
    }

    /** Listens for an event; returns the callbackId that each of its events will carry. */
    public String addListener(String pluginId, String eventName) {
        return post(pluginId, "addListener", new JSObject().put("eventName", eventName));
    }

    /** Waits until count messages with the callbackId came back, running the main looper meanwhile. */
    public List<JSObject> await(String callbackId, int count) {
        return await(callbackId, count, message -> true);
    }

    /** Waits until count messages with the callbackId that pass the filter came back. */
    public List<JSObject> await(String callbackId, int count, Predicate<JSObject> filter) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        List<JSObject> messages;
        while ((messages = messages(callbackId, filter)).size() < count && System.currentTimeMillis() < deadline) {
            sleep();
        }
        return messages;
    }

    /** Advances the paused clock a second at a time, letting background threads keep up. */
    public void passTime(Duration duration) {
        for (long second = 0; second < duration.getSeconds(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep();
        }
    }

    /** The messages with the callbackId that came back so far. */
    public List<JSObject> messages(String callbackId) {
        return messages(callbackId, message -> true);
    }

    private List<JSObject> messages(String callbackId, Predicate<JSObject> filter) {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSObject> messages = new ArrayList<>();
        for (String script : webView.scripts()) {
            try {
                JSObject message = new JSObject(script.substring(FROM_NATIVE.length(), script.length() - 1));
                if (callbackId.equals(message.getString("callbackId")) && filter.test(message)) {
                    messages.add(message);
                }
            } catch (JSONException e) {
                throw new AssertionError(script, e);
            }
        }
        return messages;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Keeps every script the WebView evaluates, where Robolectric keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            if (script.startsWith(FROM_NATIVE)) {
                scripts.add(script);
            }
        }

        List<String> scripts() {
            synchronized (scripts) {
                return new ArrayList<>(scripts);
            }
        }
    }
}
