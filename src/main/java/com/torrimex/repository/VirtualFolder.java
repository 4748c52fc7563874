package com.torrimex.repository;

/**
 * A virtual folder of processes, inside the repository or another folder.
 */
public class VirtualFolder extends RepositoryObject {

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	/**
	 * @return the folder this one is in, or null for a top-level folder
	 */
	public VirtualFolder getParent() {
		// Top-level folders are contained by the repository, so their container is not a folder.
		return eContainer() instanceof VirtualFolder ? (VirtualFolder) eContainer() : null;
	}
}
