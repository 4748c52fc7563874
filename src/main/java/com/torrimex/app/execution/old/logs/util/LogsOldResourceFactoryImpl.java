package com.torrimex.app.execution.old.logs.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Creates the XMI resources of the old logs file. They use ids: the xmi:id of a loaded object is
 * kept, an object without one gets a UUID, and references are written as ids.
 */
public class LogsOldResourceFactoryImpl extends XMIResourceFactoryImpl {

	@Override
	public Resource createResource(URI uri) {
		// Each call returns a new resource. With useUUIDs() true, references no longer depend on
		// where an object sits, so moving an object keeps them valid.
		return new XMIResourceImpl(uri) {
			@Override
			protected boolean useUUIDs() {
				return true;
			}
		};
	}
}
