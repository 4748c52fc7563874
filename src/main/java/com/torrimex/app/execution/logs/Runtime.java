package com.torrimex.app.execution.logs;

/**
 * A runtime log: an execution engine reached by host and port.
 */
public interface Runtime extends Log {

	String getHost();

	int getPort();
}
