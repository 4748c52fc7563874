package com.torrimex.repository;

/**
 * The value of an attribute, in a conf or a package. Its id has the form "nodeId/@xmlName".
 */
public class Value extends RepositoryObject {

	private static final String SEPARATOR = "/@"; //$NON-NLS-1$

	public String getId() {
		return (String) get("id"); //$NON-NLS-1$
	}

	public String getValue() {
		return (String) get("value"); //$NON-NLS-1$
	}

	/**
	 * @return the id of the attribute's node, or null when the id has no "/@"
	 */
	public String getNodeId() {
		String id = getId();
		// For "n1/@name", the node id is "n1". The first "/@" splits, so "a/@b/@c" gives "a".
		return id == null || !id.contains(SEPARATOR) ? null : id.substring(0, id.indexOf(SEPARATOR));
	}

	/**
	 * @return the XML name of the attribute, or null when the id has no "/@"
	 */
	public String getXmlName() {
		String id = getId();
		// For "n1/@name", this gives "name", and "a/@b/@c" gives "b/@c".
		return id == null || !id.contains(SEPARATOR) ? null : id.substring(id.indexOf(SEPARATOR) + SEPARATOR.length());
	}
}
