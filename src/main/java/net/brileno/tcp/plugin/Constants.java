/*
 * Holds the shared status and error messages, event names, listening port and id label used across
 * the plugin. Most fields are static but not final, so the values live in one place without being
 * compile-time constants. Messages go to logs, to status strings returned to JavaScript and to
 * error payloads.
 */
package net.brileno.tcp.plugin;

final class Constants {

	/**
	 * ERROR and MESSAGE_ID are the keys Utils writes into error payloads sent to the JavaScript
	 * listeners.
	 */
	public static String ERROR = "error";
	public static String CLIENT_CONNECTED = "client connected";
	public static String MESSAGE_SENT_TO_SERVER = "message sent to the server";
	public static String MESSAGE_SENT_TO_CLIENT = "message sent to the client";
	public static String MESSAGE_ID = "messageId";

	/**
	 * Port the server socket binds to; every client of this server must connect to this number.
	 */
	public static Integer PORT = 55698;
	public static String SERVER_STARTED = "server started";
	public static String WAITING_FOR_CONNECTIONS = "waiting for connections...";
	/**
	 * Several messages begin with a space; they are logged and sent as written, space included.
	 */
	public static String FAILED_TO_CREATE_STREAMS = " failed to create streams";
	public static String FAILED_TO_APPEND_STREAMS = " failed to append data streams";
	public static String FAILED_TO_SEND_PAYLOAD = "failed to send data to the client";
	public static String FAILED_TO_CLEANUP_CONNECTION = " failed to clean up client connection";
	public static String FAILED_TO_INITIALIZE_CONNECTION = " failed to initilaize connection";
	public static String FAILED_TO_SEND_MESSAGE = " failed to send message to the provided ip and port";
	public static String FAILED_TO_INITIALIZE_CLIENT_CONNECTION = " failed to initilaize client connection";
	public static String FAILED_TO_START_SOCKET = "failed to start server socket";
	public static String FAILED_TO_CLOSE_CONNECTION = " failed to close client connection";
	public static String FAILED_TO_ACCEPT_CONNECTION = " failed to accept connection";
	public static String FAILED_TO_GET_RESPONSE = "failed to get response from server";
	public static String FAILED_TO_CLOSE_STREAMS = " failed to close streams";
	public static String TUNNEL_CLOSED = "tunnel closed";
	/**
	 * Event names passed to notifyListeners: messages the server reads from clients go out under
	 * the first, replies the client reads from remote servers under the second.
	 */
	public static String CLIENT_MESSAGE_EVENT = "Client_Message_Event";
	public static String SERVER_MESSAGE_EVENT = "Server";
	public static String PUNCTUATION_SPACE = " ";
	public static String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0";
	/**
	 * NULL_ID is the status TcpSocket returns for a null or empty id, while EMPTY_CONNECTION_ID is
	 * the rejection text the plugin uses for the same case before TcpSocket is reached.
	 */
	public static String NULL_ID = "ID is null";
	public static final String EMPTY_CONNECTION_ID = "empty connection id";

	/**
	 * Prefix for generated connection ids, followed by a random UUID.
	 */
	public static final String LABEL_CONNECTION = "Connection-";

}
