/*
 * Stand-in for EMF's RAP UI class of this name (EMF's RAP UI bundles are not served): an editor
 * input that holds a URI and an optional title.
 */
package org.eclipse.emf.common.ui;

import java.util.Objects;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class URIEditorInput extends PlatformObject implements IEditorInput {

	private final URI uri;
	private final String name;

	public URIEditorInput(URI uri, String name) {
		this.uri = uri;
		this.name = name;
	}

	public URI getURI() {
		return uri;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name != null ? name : uri.lastSegment();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return uri.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof URIEditorInput && Objects.equals(uri, ((URIEditorInput) o).uri);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(uri);
	}
}
