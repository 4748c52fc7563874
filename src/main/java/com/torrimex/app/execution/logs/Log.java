package com.torrimex.app.execution.logs;

/**
 * A log of the execution engine: a runtime or a log database.
 */
public interface Log {

	/**
	 * The XMI id of the entry in the old logs file.
	 */
	String getResourceId();

	String getResourceName();
}
