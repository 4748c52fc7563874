package com.torrimex.app.execution.old.logs;

import org.eclipse.emf.common.util.EList;

/**
 * An old profile: the runtimes, log databases and profiles it uses (references into the same file).
 */
public class Profile extends Log {

	/**
	 * Holds runtimes, log databases and other profiles alike, all typed as Log.
	 */
	public EList<Log> getLogs() {
		return getList("logs"); //$NON-NLS-1$
	}
}
