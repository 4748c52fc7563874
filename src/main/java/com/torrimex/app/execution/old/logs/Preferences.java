/*
 * Typed view of the old preferences object. Each getter reads the feature of the same name through
 * LogsOldObject, and the migration copies each value into the JPA preferences.
 */
package com.torrimex.app.execution.old.logs;

/**
 * The old application preferences.
 */
public class Preferences extends LogsOldObject {

	public boolean isAutoConnectRuntimes() {
		// is and getInt unbox the value; an unset EBoolean or EInt attribute yields its default,
		// false or 0.
		return is("autoConnectRuntimes"); //$NON-NLS-1$
	}

	public boolean isCheckConnectionsOnConfiguration() {
		return is("checkConnectionsOnConfiguration"); //$NON-NLS-1$
	}

	public boolean isDisplayBuildUnderPackage() {
		return is("displayBuildUnderPackage"); //$NON-NLS-1$
	}

	public boolean isHideSessionsActions() {
		return is("hideSessionsActions"); //$NON-NLS-1$
	}

	/** Minutes. */
	public int getHTTPSessionTimeout() {
		return getInt("HTTPSessionTimeout"); //$NON-NLS-1$
	}

	public int getRuntimeAutoConnnectRetryInterval() {
		return getInt("runtimeAutoConnnectRetryInterval"); //$NON-NLS-1$
	}

	public boolean isSessionRefreshEnabledByDefault() {
		return is("sessionRefreshEnabledByDefault"); //$NON-NLS-1$
	}

	public int getSessionRefreshFrequency() {
		return getInt("sessionRefreshFrequency"); //$NON-NLS-1$
	}

	public boolean isAnalyzeAfterBuild() {
		return is("analyzeAfterBuild"); //$NON-NLS-1$
	}
}
