package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;

/**
 * A process: its packages (one of them selected), its main deliverables and its virtual folder.
 */
public class Process extends RepositoryObject {

	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	public Repository getRepository() {
		return (Repository) eContainer();
	}

	public EList<MainDeliverable> getDeliverable() {
		return getList("deliverable"); //$NON-NLS-1$
	}

	/**
	 * Only a reference: the package itself is contained in the process's package list.
	 */
	public Package getSelectedPackage() {
		return (Package) get("selectedPackage"); //$NON-NLS-1$
	}

	/**
	 * The folder is referenced, not contained, so processes stay directly under the repository.
	 */
	public VirtualFolder getVirtualFolderRef() {
		return (VirtualFolder) get("virtualFolderRef"); //$NON-NLS-1$
	}
}
