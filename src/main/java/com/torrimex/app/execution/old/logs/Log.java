package com.torrimex.app.execution.old.logs;

/**
 * An entry of the old logs file that a profile can name: a runtime, a log database, a profile or
 * one of the "all" entries.
 */
public abstract class Log extends LogsOldObject {

	public String getName() {
		// Read reflectively through the "name" feature of the model built in code. Null when the
		// file gives no name.
		return (String) get("name"); //$NON-NLS-1$
	}
}
