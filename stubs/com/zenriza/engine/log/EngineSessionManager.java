/*
 * Stand-in for the execution engine's session manager (the engine, a server that runs jobs, is not
 * part of this build). It tries each log it is given once, on this machine: a runtime is connected
 * when its host and port accept a TCP connection, a log database when its JDBC URL gives a
 * connection. Listeners are told of each outcome.
 */
package com.zenriza.engine.log;

import com.torrimex.app.execution.logs.Log;
import com.torrimex.app.execution.logs.Rdbms;
import com.torrimex.app.execution.logs.Runtime;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineSessionManager {

	/**
	 * Told when a connection to a log was tried: the exception is null when it worked.
	 */
	public interface LogListener {
		void handleLogConnection(ILog log, Exception e, String message);
	}

	private static final int TIMEOUT_MILLIS = 3000;

	static {
		// Registers H2's driver, which DriverManager does not find by itself inside OSGi.
		org.h2.Driver.load();
	}

	/** The status of each log met, by log id; read and written on the caller's (UI) thread only. */
	private final Map<String, EngineLog> states = new HashMap<>();
	private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

	public void addLogListener(LogListener listener) {
		listeners.add(listener);
	}

	public void removeLogListener(LogListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the status of each log. The logs not met before are tried now, side by side; the
	 *         call waits for them at most the connection time-out, and a log still being tried is
	 *         not connected yet (its listeners are told later).
	 */
	public Collection<ILog> getStatus(Collection<? extends Log> logs) {
		List<ILog> result = new ArrayList<>();
		List<Thread> tries = new ArrayList<>();
		for (Log log : logs) {
			EngineLog state = states.get(log.getResourceId());
			if (state == null) {
				EngineLog created = new EngineLog(log.getResourceId());
				state = created;
				states.put(state.logId, state);
				Thread thread = new Thread(() -> connect(created, log), "engine-connect " + log.getResourceName()); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
				tries.add(thread);
			}
			result.add(state);
		}
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		try {
			for (Thread thread : tries) {
				thread.join(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	private void connect(EngineLog state, Log log) {
		try {
			if (log instanceof Runtime) {
				Runtime runtime = (Runtime) log;
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(runtime.getHost(), runtime.getPort()), TIMEOUT_MILLIS);
				}
				state.version = "unknown"; //$NON-NLS-1$
			} else if (log instanceof Rdbms) {
				Rdbms rdbms = (Rdbms) log;
				try (Connection connection = DriverManager.getConnection(rdbms.getUrl(), rdbms.getUserName(), rdbms.getPassword())) {
					DatabaseMetaData meta = connection.getMetaData();
					state.version = meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion(); //$NON-NLS-1$
				}
			} else {
				throw new IllegalArgumentException("Not a runtime nor a log database"); //$NON-NLS-1$
			}
			state.connected = true;
			state.exception = null;
		} catch (Exception e) {
			state.connected = false;
			state.exception = new RemoteException("Cannot connect to " + log.getResourceName(), e); //$NON-NLS-1$
		}
		for (LogListener listener : listeners) {
			listener.handleLogConnection(state, state.exception, state.connected ? "Connected" : state.exception.getMessage()); //$NON-NLS-1$
		}
	}

	private static class EngineLog implements ILog {
		private final String logId;
		private volatile boolean connected;
		private volatile String version;
		private volatile Exception exception;

		EngineLog(String logId) {
			this.logId = logId;
		}

		@Override
		public String getLogId() {
			return logId;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public String getVersion() {
			return version;
		}

		@Override
		public Exception getConnectionException() {
			return exception;
		}
	}
}
