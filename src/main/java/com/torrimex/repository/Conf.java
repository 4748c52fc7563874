package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;

/**
 * A metadata configuration, known by its code: the values it gives attributes.
 */
public class Conf extends RepositoryObject {

	/**
	 * This is the conf's ID attribute, by which deliverables and presets reference it.
	 */
	public String getConfCode() {
		return (String) get("confCode"); //$NON-NLS-1$
	}

	public EList<Value> getValue() {
		return getList("value"); //$NON-NLS-1$
	}
}
