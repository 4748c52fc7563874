package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;

/**
 * A repository: metadata nodes, confs, virtual folders, processes and deployment presets.
 */
public class Repository extends RepositoryObject {

	/**
	 * Feature names given to get and getList must match the names RepositoryPackage defines.
	 */
	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public EList<Node> getNode() {
		return getList("node"); //$NON-NLS-1$
	}

	public EList<Conf> getConf() {
		return getList("conf"); //$NON-NLS-1$
	}

	public EList<Process> getProcess() {
		return getList("process"); //$NON-NLS-1$
	}

	public EList<DeploymentSpecpreset> getDeploymentSpecpreset() {
		return getList("deploymentSpecpreset"); //$NON-NLS-1$
	}
}
