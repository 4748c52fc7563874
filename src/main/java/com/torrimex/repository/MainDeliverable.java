package com.torrimex.repository;

import com.torrimex.app.execution.old.logs.Runtime;

import org.eclipse.emf.common.util.EList;

/**
 * A main deliverable of a process: the confs and runtimes (of the old logs file) it is deployed
 * with, or its deployment preset.
 */
public class MainDeliverable extends RepositoryObject {

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	public String getAuthor() {
		return (String) get("author"); //$NON-NLS-1$
	}

	public boolean isIsWsdl() {
		return (Boolean) get("isWsdl"); //$NON-NLS-1$
	}

	/**
	 * A deliverable is contained in its process's deliverable list. Outside one, the container is
	 * null.
	 */
	public Process getProcess() {
		return (Process) eContainer();
	}

	public EList<Conf> getConf() {
		return getList("conf"); //$NON-NLS-1$
	}

	public EList<Runtime> getRuntime() {
		return getList("runtime"); //$NON-NLS-1$
	}

	/**
	 * Only a reference to a preset held in the repository's list. It is null when none is named.
	 */
	public DeploymentSpecpreset getPreset() {
		return (DeploymentSpecpreset) get("preset"); //$NON-NLS-1$
	}

	public void setPreset(DeploymentSpecpreset preset) {
		set("preset", preset); //$NON-NLS-1$
	}
}
