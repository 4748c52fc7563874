/*
 * Stand-in for the execution engine's interface of this name (the engine, a server that runs jobs,
 * is not part of this build): the connection status of one log as the engine sees it.
 */
package com.zenriza.engine.log;

public interface ILog {

	/** The resource id of the log. */
	String getLogId();

	boolean isConnected();

	String getVersion();

	/** Why the last connection failed, or null. */
	Exception getConnectionException();
}
