package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;

/**
 * A package of a process: the conf it was exported with and its attribute values. Its data is the
 * zip that ResourcePluginTorrimex.getTorrimexRepositoriesPackageZipPath names.
 */
public class Package extends RepositoryObject {

	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	/**
	 * The export conf is a string attribute, not a reference to a Conf.
	 */
	public String getExportConf() {
		return (String) get("exportConf"); //$NON-NLS-1$
	}

	public EList<Value> getValue() {
		return getList("value"); //$NON-NLS-1$
	}
}
