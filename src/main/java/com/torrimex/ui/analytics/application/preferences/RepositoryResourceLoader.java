/*
 * Loads one repository model file into a new EMF resource set and returns its resource. The
 * repository factory handles every extension, and the repository package is registered so that its
 * namespace resolves. Load options are set on the resource before the load itself.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.repository.RepositoryPackage;
import com.torrimex.repository.util.RepositoryResourceFactoryImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

public class RepositoryResourceLoader {
	
	 public static Resource loadRepositoryResource(File repository) {
	        ResourceSet resourceSet = new ResourceSetImpl();
	        // Registered under the default extension, so this factory parses the file whatever its
	        // extension.
	        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION,  new RepositoryResourceFactoryImpl());
	        resourceSet.getPackageRegistry().put(RepositoryPackage.eNS_URI,RepositoryPackage.eINSTANCE);
	        URI uri = URI.createURI(repository.toURI().toString());
	        Resource resource = resourceSet.createResource(uri);
	        // The cast assumes the factory creates XMLResourceImpl resources; changing the default
	        // options affects the load below.
	        Map<Object,Object> options = ((XMLResourceImpl)resource).getDefaultLoadOptions();
	        // Deferred attachment, deferred IDREF resolution, a parser pool and a name-to-feature
	        // cache are EMF options for tuning the load.
	        options.put(XMIResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
	        options.put(XMIResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
	        options.put(XMIResource.OPTION_USE_DEPRECATED_METHODS, Boolean.TRUE);
	        options.put(XMLResource.OPTION_USE_PARSER_POOL, new XMLParserPoolImpl());
	        options.put(XMLResource.OPTION_USE_XML_NAME_TO_FEATURE_MAP, new HashMap<>());
	        ((ResourceImpl)resource).setIntrinsicIDToEObjectMap(new HashMap<>());
	        // Finds the resource created above for this URI and loads it; a load failure surfaces
	        // as a runtime exception.
	        resourceSet.getResource(uri,true);
	        return resource;
	    }	
}
