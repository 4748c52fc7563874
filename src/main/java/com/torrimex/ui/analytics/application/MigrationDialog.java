/*
 * Shows an information dialog with a label and an indeterminate progress bar while a background
 * job runs. The job is scheduled as the dialog area is built, so opening the dialog starts it. The
 * job sleeps one second, then sets a task name and ends. Nothing in the dialog watches the job or
 * closes itself when the job finishes.
 */
package com.torrimex.ui.analytics.application;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Migration progress dialog
 * 
 */
public class MigrationDialog extends TitleAreaDialog {

	/**
	 * CTOR
	 * 
	 * @param parentShell
	 */
	public MigrationDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.get().MigrationDialog_0);
		setMessage(Messages.get().MigrationDialog_1, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().applyTo(container);

		Label lbl = new Label(container, SWT.NONE);
		lbl.setText(Messages.get().MigrationDialog_2);

		// Indeterminate style: the bar animates without a known amount of work, so no value is
		// ever set on it.
		ProgressBar progressBar = new ProgressBar(container, SWT.INDETERMINATE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(progressBar);
		GridDataFactory.fillDefaults().applyTo(progressBar);

		// The job runs off the UI thread, so it must not touch the dialog's widgets directly.
		Job job = new Job(Messages.get().MigrationDialog_3) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The work is declared as one unit against the monitor passed to the job.
				SubMonitor subMonitor = SubMonitor.convert(monitor, 1);

				try {
					TimeUnit.SECONDS.sleep(1);
					subMonitor.setTaskName(Messages.get().MigrationDialog_4);
				} catch (InterruptedException e) {
					// An interrupted sleep ends the job with a cancel status instead of OK.
					return Status.CANCEL_STATUS;
				}

				return Status.OK_STATUS;
			}

		};
		job.schedule();
		return area;
	}
}
