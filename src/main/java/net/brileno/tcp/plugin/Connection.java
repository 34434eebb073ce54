/*
 * Pairs an accepted socket with the instant it was registered, so the connection map can close
 * entries once they outlive the cleanup age.
 */
package net.brileno.tcp.plugin;

import java.net.Socket;
import java.time.Instant;

public class Connection {

    private Socket socket;
    private Instant timeStamp;

    public Connection(Socket socket, Instant timeStamp) {
        this.socket = socket;
        this.timeStamp = timeStamp;
    }

    public Instant getTimeStamp() {
        return timeStamp;
    }

    public Socket getSocket() {
        return socket;
    }

}
