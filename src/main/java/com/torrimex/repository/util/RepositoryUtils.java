package com.torrimex.repository.util;

import com.torrimex.app.execution.old.logs.Runtime;
import com.torrimex.repository.MainDeliverable;

import org.eclipse.emf.common.util.EList;

/**
 * Helpers on the repository model.
 */
public class RepositoryUtils {

	/**
	 * @return the runtimes of the old logs file that a main deliverable is deployed on
	 */
	public static EList<Runtime> getMainDeliverableRuntime(MainDeliverable deliverable) {
		// This is the deliverable's own runtime list, so changing it changes the model.
		return deliverable.getRuntime();
	}

	private RepositoryUtils() {
	}
}
