/*
 * Stand-in for EMF's RAP UI class of this name (EMF's RAP UI bundles are not served): turns the
 * image objects that EMF resource locators and item providers give (URL, ImageDescriptor, Image)
 * into JFace image descriptors.
 */
package org.eclipse.emf.edit.ui.provider;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ExtendedImageRegistry {

	public static final ExtendedImageRegistry INSTANCE = new ExtendedImageRegistry();

	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof ImageDescriptor) {
			return (ImageDescriptor) object;
		}
		if (object instanceof Image) {
			return ImageDescriptor.createFromImage((Image) object);
		}
		if (object instanceof URL) {
			return ImageDescriptor.createFromURL((URL) object);
		}
		// Composed images give null here, unlike EMF's registry.
		return null;
	}
}
