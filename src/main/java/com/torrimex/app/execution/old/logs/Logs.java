package com.torrimex.app.execution.old.logs;

import org.eclipse.emf.common.util.EList;

/**
 * The root of the old logs file.
 */
public class Logs extends LogsOldObject {

	public Preferences getPreferences() {
		return (Preferences) get("preferences"); //$NON-NLS-1$
	}

	public EList<Statistic> getStatistic() {
		// Returns the live containment list of the root object, not a copy.
		return getList("statistic"); //$NON-NLS-1$
	}

	public EList<Runtime> getRuntime() {
		return getList("runtime"); //$NON-NLS-1$
	}

	public EList<Rdbms> getRdbms() {
		return getList("rdbms"); //$NON-NLS-1$
	}

	public EList<Profile> getProfiles() {
		return getList("profiles"); //$NON-NLS-1$
	}
}
