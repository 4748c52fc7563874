/*
 * Keeps the bundle's activator in a static field while the bundle runs, so getDefault returns null
 * before start and after stop. getImageDescriptor looks images up in the bundle named by
 * PLUGIN_ID.
 */
package com.torrimex.ui.analytics.application;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The analytics bundle's activator.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zenriza.ui.analytics.application"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so a start that fails leaves getDefault null.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault stops returning this activator while it shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @param path the image's path in this bundle, such as "icons/EngineError16x16.png"
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
