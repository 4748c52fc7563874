/*
 * Stand-in for EMF's RAP UI class of this name (EMF's RAP UI bundles are not served): a label
 * provider that asks the adapter factory's item label providers for text and image.
 */
package org.eclipse.emf.edit.ui.provider;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AdapterFactoryLabelProvider extends LabelProvider {

	private final AdapterFactory adapterFactory;

	public AdapterFactoryLabelProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	private IItemLabelProvider itemLabelProvider(Object object) {
		return (IItemLabelProvider) adapterFactory.adapt(object, IItemLabelProvider.class);
	}

	@Override
	public String getText(Object object) {
		IItemLabelProvider provider = itemLabelProvider(object);
		return provider != null ? provider.getText(object) : super.getText(object);
	}

	@Override
	public Image getImage(Object object) {
		// No provider gives null here; EMF's class gives a default element image.
		IItemLabelProvider provider = itemLabelProvider(object);
		ImageDescriptor descriptor = provider != null ? ExtendedImageRegistry.INSTANCE.getImageDescriptor(provider.getImage(object)) : null;
		return descriptor != null ? JFaceResources.getResources().createImageWithDefault(descriptor) : null;
	}
}
