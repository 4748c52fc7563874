package com.torrimex.app.repository.repo.util;

/**
 * Names used when packages are imported into the repository.
 */
public class PackageImport {

	/** The folder of a package zip that holds its documentation. */
	public static final String PACKAGE_DOC_PATH = "doc/"; //$NON-NLS-1$

	/**
	 * @return the resource id of the source that a package gives a process (and a deliverable, when
	 *         one is named)
	 */
	public static String createSourceDelivId(String packageId, String processId, String deliverableId) {
		// For example, ("p1", "proc", null) gives "p1/proc", and deliverable "d" gives
		// "p1/proc/d".
		return packageId + "/" + processId + (deliverableId != null ? "/" + deliverableId : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private PackageImport() {
	}
}
