package com.torrimex.ui.analytics.application;

import com.zenriza.ui.common.listener.NotificationManager;
import com.torrimex.ui.resource.ResourcePluginTorrimex;

import org.eclipse.swt.widgets.Display;

/**
 * Setup the analytics datasource
 * 
 */
public class AnalyticsSetup {

	/**
	 * Load the datasource and migrate the repository node images
	 * 
	 * @param display
	 * @return true if the setup is complete false otherwise
	 */
	public boolean setup(Display display) {
		try {
			// The flag is true when loading failed, so a true value means the datasource is not
			// available and setup stops here.
			boolean hasError = com.zenriza.analytics.datasource.Activator.getDefault().loadDatasource();
			if (hasError) {
				new InitErrorDialog(Display.getCurrent().getActiveShell(), com.zenriza.analytics.datasource.Activator.getDefault().getDataSourceException(), Messages.get().Activator_27).open();
				return false;
			}

			// Migrate NodeImage Md object
			com.zenriza.analytics.datasource.Activator.getDefault().migrateRepositoryMdNodeImage(ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesResourcesImagesPath());
		} catch (Throwable e) {
			new InitErrorDialog(Display.getCurrent().getActiveShell(), e instanceof Exception ? (Exception) e : new Exception(e), Messages.get().Activator_27).open();
			return false;
		}

		// Reached only when loading and migration both succeeded; every failure path returns false
		// before the listeners are told to refresh.
		NotificationManager.getInstance().notifyEERepositoryRefreshListeners(false);

		return true;
	}
}
