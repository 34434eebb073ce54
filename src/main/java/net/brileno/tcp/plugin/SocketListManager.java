/*
 * Keeps one process-wide map from connection id to Connection, created lazily through
 * double-checked locking. The server adds sockets on accept and removes them on reply. A Handler
 * loop and the Receiver failure path both call cleanUpSocketList, which closes and drops entries
 * that are not connected or older than thirty seconds.
 */
package net.brileno.tcp.plugin;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import io.sentry.Sentry;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocketListManager {

	private final String TAG = Server.class.getName();
	/**
	 * ConcurrentHashMap lets the accept thread, the reply path and the cleanup task use entries at
	 * the same time, and lets forEach run while entries are removed.
	 */
	private final ConcurrentHashMap<String, Connection> connectionMap = new ConcurrentHashMap<>();

	/**
	 * volatile makes the fully built instance visible to threads that read it outside the lock.
	 */
	private static volatile SocketListManager instance;
	private static final Object mutex = new Object();
	final long CLEANUP_INTERVAL = 30000;

	/**
	 * Building the singleton starts the cleanup loop; the no-argument Handler binds to the current
	 * thread's Looper, so the first getInstance call must come from a thread that has one.
	 */
	private SocketListManager() {
		startCleanupScheduler();
	}

	public static SocketListManager getInstance() {
		var result = instance;

		// The local copy reads the volatile field only once in the common case where the instance
		// already exists.
		if (result == null) {
			synchronized (mutex) {
				result = instance;
				if (result == null) {
					instance = result = new SocketListManager();
				}
			}
		}

		return result;
	}

	public void startCleanupScheduler() {
		// Each run schedules itself again, so sweeps repeat every CLEANUP_INTERVAL milliseconds
		// (30 s) on the Handler's thread.
		var handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				cleanUpSocketList();
				handler.postDelayed(this, CLEANUP_INTERVAL);
			}
		}, CLEANUP_INTERVAL);
	}

	public Socket getSocketForId(String id) {
		var connection = connectionMap.get(id);
		if (connection != null) {
			return connection.getSocket();
		}
		return null;
	}

	/**
	 * Below API level 26 (Android O), where java.time is not available, nothing is stored, so
	 * getSocketForId returns null for every id.
	 */
	public void insertSocket(Socket socket, String id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			var connection = new Connection(socket, Instant.now());
			connectionMap.put(id, connection);
		}
	}

	public void removeSocketForId(String id) {
		connectionMap.remove(id);
	}

	public String getConnectionId() {
		return Constants.LABEL_CONNECTION + UUID.randomUUID().toString();
	}

	public void cleanUpSocketList() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				var now = Instant.now();
				connectionMap.forEach((id, connection) -> {
					var socket = connection.getSocket();
					if (socket != null && !socket.isConnected()) {
						connectionMap.remove(id);
						try {
							socket.close();
						} catch (IOException iOException) {
							Log.e(TAG, Constants.FAILED_TO_CLOSE_CONNECTION, iOException);
                            Sentry.captureException(iOException);
                        }
					} else {
						// The age limit is a fixed thirty seconds, and compareTo must be above
						// zero: a socket stored at 0 s and checked at 31 s is closed, while one
						// checked at exactly 30 s stays until the next sweep.
						var difference = Duration.between(connection.getTimeStamp(), now);
						if (difference.compareTo(Duration.ofSeconds(30)) > 0) {
							connectionMap.remove(id);
							try {
								socket.close();
							} catch (IOException iOException) {
								Log.e(TAG, Constants.FAILED_TO_CLOSE_CONNECTION, iOException);
                                Sentry.captureException(iOException);
							}
						}
					}
				});
			} catch (Exception ei) {
				Log.e(TAG, Constants.FAILED_TO_CLEANUP_CONNECTION);
                Sentry.captureException(ei);
			}
		}
	}

}
