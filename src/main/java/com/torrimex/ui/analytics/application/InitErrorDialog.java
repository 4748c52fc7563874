/*
 * Shows an error dialog for a failed data source start-up. It displays a caller-supplied message
 * line, a fixed label, and a scrollable text with the exception's message followed by its full
 * stack trace. Both values come in through the constructor and are read only when the dialog area
 * is built.
 */
package com.torrimex.ui.analytics.application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * InitErrorDialog on Datasource Initialisation
 */
public class InitErrorDialog extends TitleAreaDialog {

	/**
	 * Must not be null: createDialogArea prints its stack trace and reads its message.
	 */
	private Exception dataSourceError;
	private String errorMessage;

	/**
	 * CTOR
	 * 
	 * @param parentShell
	 * @param dataSourceError
	 *            Error
	 * @param errorMessage
	 *            message
	 */
	public InitErrorDialog(Shell parentShell, Exception dataSourceError, String errorMessage) {
		super(parentShell);

		this.dataSourceError = dataSourceError;
		this.errorMessage = errorMessage;
	}

	@Override
	public void create() {
		super.create();
		this.setTitle(Messages.get().AnalyticsSetup_2);
		this.setMessage(Messages.get().InitErrorDialog_0, IMessageProvider.ERROR);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.get().InitErrorDialog_1);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// One column with 5-pixel margins stacks the message, the label and the trace box top to
		// bottom.
		Composite area = (Composite) super.createDialogArea(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(area);

		Text subTitle = new Text(area, SWT.MULTI);
		subTitle.setText(errorMessage);
		GridDataFactory.fillDefaults().applyTo(subTitle);

		Text message = new Text(area, SWT.NONE);
		message.setText(Messages.get().InitErrorDialog_2);

		Text stackTraceTxt = new Text(area, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(stackTraceTxt);

		// The stack trace goes into an in-memory writer so it can be shown as plain text.
		Writer writer = new StringWriter();
		dataSourceError.printStackTrace(new PrintWriter(writer));
		String error = writer.toString();

		// If the exception has no message, string concatenation puts the text "null" before the
		// trace.
		stackTraceTxt.setText(dataSourceError.getMessage() + "\n" + error);
		return area;
	}

}
