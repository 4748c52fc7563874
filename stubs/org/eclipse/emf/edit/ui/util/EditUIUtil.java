/*
 * Stand-in for EMF's RAP UI class of this name (EMF's RAP UI bundles are not served): finds the
 * default editor that the workbench's editor registry holds for a URI's file name.
 */
package org.eclipse.emf.edit.ui.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

public class EditUIUtil {

	public static IEditorDescriptor getDefaultEditor(URI uri, URIConverter uriConverter) {
		String fileName = uri.lastSegment();
		// Ignores uriConverter; EMF's also uses the content type.
		return fileName == null ? null : PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(fileName);
	}
}
