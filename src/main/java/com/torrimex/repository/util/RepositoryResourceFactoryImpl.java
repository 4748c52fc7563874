package com.torrimex.repository.util;

import com.torrimex.app.execution.old.logs.util.LogsOldResourceFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Creates the XML resources of repository files, read with the model's extended metadata (the
 * root element holds the repository). Resource sets register it for every extension; the old logs
 * file, whose runtimes deliverables and presets refer to, is still read with its own factory.
 */
public class RepositoryResourceFactoryImpl extends ResourceFactoryImpl {

	@Override
	public Resource createResource(URI uri) {
		// Resource sets register this factory for every extension, so the old logs file is handed
		// to its own factory here.
		if ("logs".equals(uri.fileExtension())) { //$NON-NLS-1$
			return new LogsOldResourceFactoryImpl().createResource(uri);
		}
		XMLResource resource = new XMLResourceImpl(uri) {
			@Override
			public void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
				// Loading must finish before everything can be resolved.
				super.doLoad(inputStream, options);
				// The runtimes (in the old logs file) are resolved at once, so that lists of them
				// hold the runtimes themselves and compare equal when they name the same ones.
				EcoreUtil.resolveAll(this);
			}
		};
		// Without extended metadata, the document root and namespace set up in RepositoryPackage
		// would not apply when reading.
		resource.getDefaultLoadOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
		return resource;
	}
}
