/*
 * Menu action that runs the old-logs migration and reports the outcome in a dialog: an information
 * box on success, or an error dialog that wraps any exception in an error status under the
 * plugin's id.
 */
package com.torrimex.ui.analytics.command;

import com.torrimex.app.execution.migration.OldLogsMigration;
import com.torrimex.ui.analytics.application.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LogsMigrationAction extends Action {

	@Override
	public String getText() {
		return Messages.LogsMigrationAction_4;
	}

	@Override
	public void run() {
		try {
			// The success box is reached only if the migration returns without throwing.
			OldLogsMigration.logsMigration();
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.LogsMigrationAction_0,
					Messages.LogsMigrationAction_1);
		} catch (final Exception e) {
			final IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getLocalizedMessage(), e);
			ErrorDialog.openError(Display.getCurrent().getActiveShell(), Messages.LogsMigrationAction_2, Messages.LogsMigrationAction_3, status);
		}
	}

}
