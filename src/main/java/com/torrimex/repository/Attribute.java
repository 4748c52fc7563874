package com.torrimex.repository;

/**
 * An attribute of a metadata node.
 */
public class Attribute extends RepositoryObject {

	public String getXmlName() {
		return (String) get("xmlName"); //$NON-NLS-1$
	}

	public String getType() {
		return (String) get("type"); //$NON-NLS-1$
	}

	public String getDisplayName() {
		return (String) get("displayName"); //$NON-NLS-1$
	}

	/**
	 * Boxed because the feature is an EBooleanObject, so it is null when the file omits it.
	 */
	public Boolean getUnbounded() {
		return (Boolean) get("unbounded"); //$NON-NLS-1$
	}
}
