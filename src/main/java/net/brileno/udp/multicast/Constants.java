package net.brileno.udp.multicast;

final class Constants {
    public static String JSON_EXCEPTION = "Json exception";
    public static String SENDER_IP = "senderIp";
    public static String DATA_SENT_SUCCESSFULLY = "Data sent successfully";
    public static String FAILED_TO_SEND_DATA = "Error Sending data";
    public static String MULTICAST_IP = "230.0.0.0";
    public static String DATA = "data";
    public static String ERROR = "error";
    public static Integer PORT = 4446;
    public static String SOCKET_CLOSED = "Socket Receiver Closed";
    public static String FAILED_TO_GET_MESSAGE = "failed to get messages";
    /**
     * Exact text that stops the receiver loop; it is compared case-sensitively against the whole
     * received payload.
     */
    public static String END = "end";
    public static String FAILED_TO_LEAVE_GROUP = "failed to leave the multicast group";
    public static String FAILED_TO_JOIN_MULTICAST_GROUP = "failed to join multicast group";
    public static String FAILED_TO_CREATE_MULTICAST_GROUP = "Failed to create multicast group";
    public static String MULTICAST_GROUP_CREATED = "Multicast Group Created";
    public static String FAILED_TO_START_SOCKET = "failed to start server socket";
    public static String MULTICAST_SOCKET_INITIATED = "Multicast Socket Initiated";
    public static String RECEIVER_INITIATED = "Multicast Receiver Initiated";
    /**
     * Event name under which the plugin forwards every message and error payload to JavaScript
     * listeners.
     */
    public static String MULTICAST_MESSAGE_RECEIVED_EVENT = "Multicast_message_received_event";
    public static String WAIT_FOR_DATA = "Waiting For Multicast Message...";
}
