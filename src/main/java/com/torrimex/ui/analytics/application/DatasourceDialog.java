/*
 * Shows a title-area dialog where the user picks either the built-in local database or a named
 * data source found by a JNDI lookup, and turns that choice into persistence properties. The radio
 * buttons, the name field and the test button are built in createDialogArea. The test button only
 * checks the name and does not close the dialog. The properties are written only when OK is
 * pressed, so a caller reads getProperties after open returns, and gets an empty set if the dialog
 * was cancelled.
 */
package com.torrimex.ui.analytics.application;

import com.torrimex.ui.resource.ResourcePluginTorrimex;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Datasource selection dialog
 *
 */
public class DatasourceDialog extends TitleAreaDialog {

	private Text dataSourceNameText;
	private Button customDataSourceRadioBtn;
	private Button defaultDataSourceRadioBtn;
	
	/**
	 * Filled only by okPressed and returned as the same instance by getProperties, so the caller
	 * sees exactly the keys of the chosen option.
	 */
	private Properties prop = new Properties();


	public DatasourceDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		this.setTitle(Messages.get().DatasourceDialog_0);
		this.setMessage(Messages.get().DatasourceDialog_1, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);

		defaultDataSourceRadioBtn = new Button(container, SWT.RADIO);
		// The default option starts selected, so pressing OK right away gives the local database
		// settings.
		defaultDataSourceRadioBtn.setSelection(true);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(defaultDataSourceRadioBtn);
		defaultDataSourceRadioBtn.setText(Messages.get().DatasourceDialog_2);

		customDataSourceRadioBtn = new Button(container, SWT.RADIO);
		customDataSourceRadioBtn.setText(Messages.get().DatasourceDialog_3);

		// A nested two-column composite keeps the name field and its test button on one row,
		// beside the custom radio button in the outer grid.
		Composite datasourceTxtAndTst = new Composite(container, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(datasourceTxtAndTst);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(datasourceTxtAndTst);

		dataSourceNameText = new Text(datasourceTxtAndTst, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(dataSourceNameText);

		Button testDatasource = new Button(datasourceTxtAndTst, SWT.NONE);
		testDatasource.setText( Messages.get().DatasourceDialog_4);
		testDatasource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				testDatasource();
			}
		});
		
		return area;
	}

	/**
	 * Looks up whatever the name field holds in a fresh InitialContext. Any lookup that throws no
	 * NamingException counts as a success. A NamingException is wrapped in an error status under
	 * the plugin id and shown with its localized message.
	 */
	private void testDatasource() {
		try {
			InitialContext cxt = new InitialContext();
			String context =  dataSourceNameText.getText();
			DataSource ds =  (DataSource)cxt.lookup( context ); 
			MessageDialog.openInformation(getShell(),Messages.get().DatasourceConnection ,  Messages.get().DatasourceConnection );
		} catch (NamingException e) {
			Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID,
					e.getLocalizedMessage(), e);
			ErrorDialog.openError(getShell(), Messages.get().DatasourceConnection, Messages.get().DatasourceDialog_8,
					status);
		}
	}

	@Override
	protected void okPressed() {
		// Local option: an H2 database stored as a file under the web application home, user sa
		// with an empty password, marked by the store name AnalyticsLocalStore.
		if (defaultDataSourceRadioBtn.getSelection()) {
			prop.put("eclipselink.target-database", "org.eclipse.persistence.platform.database.H2Platform");
			prop.put("javax.persistence.jdbc.driver", "org.h2.Driver");
			prop.put("javax.persistence.jdbc.url", "jdbc:h2:file:" + ResourcePluginTorrimex.getDefault().getTorrimexWebAppHome().toOSString());
			prop.put("javax.persistence.jdbc.user", "sa");
			prop.put("javax.persistence.jdbc.password", "");
			prop.put("dataStoreName", "AnalyticsLocalStore");
		} else if (customDataSourceRadioBtn.getSelection()) {
			prop.put("dataStoreName", "AnalyticsJTAStore");
			prop.put("javax.persistence.jtaDataSource", dataSourceNameText.getText());
		}
		// Called after the properties are written, so they are already complete when the dialog
		// closes with OK.
		super.okPressed();
	}

	public Properties getProperties() {
		return prop;
	}
}
