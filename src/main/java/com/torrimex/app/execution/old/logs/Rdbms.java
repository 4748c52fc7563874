package com.torrimex.app.execution.old.logs;

/**
 * An old log database, reached by its JDBC URL.
 */
public class Rdbms extends Log {

	/**
	 * The cast throws ClassCastException if the stored value is not a String.
	 */
	public String getUrl() {
		return (String) get("url"); //$NON-NLS-1$
	}

	public String getUserName() {
		return (String) get("userName"); //$NON-NLS-1$
	}

	public String getPassword() {
		return (String) get("password"); //$NON-NLS-1$
	}
}
