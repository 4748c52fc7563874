package com.torrimex.repository;

/**
 * The document of a repository file, holding its root element.
 */
public class DocumentRoot extends RepositoryObject {

	/**
	 * Its only feature contains exactly one repository, which is the file's root element.
	 */
	public Repository getRepository() {
		return (Repository) get("repository"); //$NON-NLS-1$
	}
}
