package com.torrimex.app.execution.old.logs;

/**
 * An old runtime: an execution engine reached by host and port.
 */
public class Runtime extends Log {

	public String getHost() {
		return (String) get("host"); //$NON-NLS-1$
	}

	/**
	 * Returns a primitive int, so an unset port cannot show as null.
	 */
	public int getPort() {
		return getInt("port"); //$NON-NLS-1$
	}
}
