package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;

/**
 * A metadata node: a node type (its code) with its attributes and child nodes.
 */
public class Node extends RepositoryObject {

	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public String getName() {
		return (String) get("name"); //$NON-NLS-1$
	}

	public String getCode() {
		return (String) get("code"); //$NON-NLS-1$
	}

	public String getImportPackageId() {
		return (String) get("importPackageId"); //$NON-NLS-1$
	}

	/**
	 * Child nodes are contained, so nodes form a tree under the repository. Each node's ID
	 * identifies it within its file.
	 */
	public EList<Node> getNode() {
		return getList("node"); //$NON-NLS-1$
	}

	public EList<Attribute> getAttribute() {
		return getList("attribute"); //$NON-NLS-1$
	}
}
