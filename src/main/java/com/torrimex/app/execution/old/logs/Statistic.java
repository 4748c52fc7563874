package com.torrimex.app.execution.old.logs;

/**
 * An old statistic definition.
 */
public class Statistic extends LogsOldObject {

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	public String getLabel() {
		return (String) get("label"); //$NON-NLS-1$
	}

	/**
	 * Returns a primitive boolean; "disable" and "hidden" are separate flags, read independently.
	 */
	public boolean isDisable() {
		return is("disable"); //$NON-NLS-1$
	}

	public boolean isHidden() {
		return is("hidden"); //$NON-NLS-1$
	}
}
