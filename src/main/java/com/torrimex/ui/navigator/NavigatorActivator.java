package com.torrimex.ui.navigator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the navigator: icons of this bundle or of another plugin, and the workbench's
 * shared images.
 */
public final class NavigatorActivator {

	/**
	 * It must be the same bundle as Activator.PLUGIN_ID, where the icons folder lives.
	 */
	private static final String PLUGIN_ID = "com.zenriza.ui.analytics.application"; //$NON-NLS-1$
	private static final String ICONS = "icons/"; //$NON-NLS-1$
	private static final NavigatorActivator INSTANCE = new NavigatorActivator();

	private NavigatorActivator() {
	}

	public static NavigatorActivator getDefault() {
		return INSTANCE;
	}

	/**
	 * @param path the image's path under this bundle's icons folder, such as "PublicFolder16x16.png"
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		return getImageDescriptor(path, PLUGIN_ID);
	}

	/**
	 * @return the image under the plugin's icons folder; when that plugin is not installed, the one
	 *         of the same path under this bundle's icons folder
	 */
	public ImageDescriptor getImageDescriptor(String path, String pluginId) {
		// imageDescriptorFromPlugin returns null when it finds no image. The lookup then falls
		// back to the same path in this bundle, which may also give null.
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, ICONS + path);
		return descriptor != null ? descriptor : AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, ICONS + path);
	}

	/**
	 * @param id an image id of org.eclipse.ui.ISharedImages
	 */
	public Image getSharedImage(String id) {
		// Needs a running workbench. Shared images belong to it and must not be disposed.
		return PlatformUI.getWorkbench().getSharedImages().getImage(id);
	}
}
