/*
 * Lists the RDBMS entries of the old logs in a checkable table. On Apply, it converts each checked
 * entry with OldLogsMigration and persists it under the default application in a single
 * transaction. init() loads the old logs once and re-reads the resource names already stored in
 * log_rdbms. Rows whose name is among those are drawn italic and struck through, and the check
 * listener refuses to check them. init() runs from the workbench hook, each time the page is shown
 * and after a successful apply, so the marks follow the database. setVisible and performApply use
 * the viewer that createContents builds.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.logs.provider.LogsEditPlugin;
import com.torrimex.app.execution.migration.OldLogsMigration;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.execution.old.logs.Rdbms;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of the old logs migration for RDBMS entries
 * 
 */
@SuppressWarnings("deprecation")
public class PreferenceMigrationRdbms extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Loaded by the first init() call and reused afterwards; it supplies the table input and the
	 * XML resource passed to each conversion.
	 */
	private Logs oldLogs;
	private CheckboxTableViewer rdbmsViewer;
	/**
	 * Resource names already migrated, as read by init(). Each entry's name is compared against
	 * them to strike it through and to block checking it.
	 */
	private List<String> rdbmsNames = Collections.emptyList();
	/**
	 * Owns the row icon; created in createContents and released in dispose.
	 */
	private LocalResourceManager resManager;

	public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.rdbms";
	private final static Logger LOGGER = Logger.getLogger(PreferenceMigrationRdbms.class.getName());

	@Override
	protected void contributeButtons(Composite parent) {
		// Supplies the page's only Apply button, since createContents removes the built-in Restore
		// Defaults and Apply buttons.
		Button applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Point minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Width is the larger of the standard dialog button width and the label's natural width,
		// so a long label is not clipped.
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
		});
		GridLayout layout = (GridLayout) parent.getLayout();
		// The button row uses a GridLayout, so each added button needs one more column or it wraps
		// onto a new line.
		layout.numColumns++;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Re-reading the migrated names on each show and clearing all checks means a selection
			// never carries over, and rows migrated since the last visit appear crossed out.
			init();
			rdbmsViewer.setCheckedElements(Collections.EMPTY_LIST.toArray());
			rdbmsViewer.refresh();
		}
		super.setVisible(visible);
	}

	@Override
	protected void performApply() {
		// If begin, the conversion or commit throws, the finally block rolls back the still-active
		// transaction, so no checked entry is persisted, and the user is shown the error.
		EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
		try {
			mgr.getTransaction().begin();
			Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
			XMLResource resource = (XMLResource) oldLogs.eResource();
			// Only Rdbms elements are converted; anything else among the checked elements is
			// skipped.
			for (Object selected : rdbmsViewer.getCheckedElements()) {
				if (selected instanceof Rdbms) {
					mgr.persist(OldLogsMigration.convertEmfRdbms(app, (Rdbms) selected, resource));
				}
			}
			mgr.getTransaction().commit();
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationRdbms_0, Messages.PreferenceMigrationRdbms_1);
			// Re-reading after commit marks the entries just migrated as struck through, so they
			// cannot be checked and migrated again.
			init();
			rdbmsViewer.setCheckedElements(Collections.EMPTY_LIST.toArray());
			rdbmsViewer.refresh();
			Session.getInstance().logFileChanged();
		} catch (Exception e) {
			MigrationUtils.openPopup(e);
		} finally {
			if (mgr != null && mgr.isOpen()) {
				if (mgr.getTransaction() != null && mgr.getTransaction().isActive()) {
					mgr.getTransaction().rollback();
				}
				mgr.close();
			}
		}
		super.performApply();
	}

	@Override
	public void dispose() {
		resManager.dispose();
		super.dispose();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Hides the inherited Restore Defaults and Apply buttons; contributeButtons adds the Apply
		// button this page uses.
		noDefaultAndApplyButton();

		// The manager is tied to parent, so the created image is also released when that control
		// is disposed.
		resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		Image rdbmsImage = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(LogsEditPlugin.INSTANCE.getImage("full/obj16/database1.png")));//$NON-NLS-1$

		// Create a "main" composite
		Composite upperComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(upperComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(upperComp);

		Group rdbmsGroup = new Group(upperComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(rdbmsGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(rdbmsGroup);
		rdbmsGroup.setText(Messages.PreferenceMigrationRdbms_3);
		Composite rdbmsComposite = new Composite(rdbmsGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(rdbmsComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(rdbmsComposite);
		TableColumnLayout rdbmsColumnLayout = new TableColumnLayout();
		rdbmsComposite.setLayout(rdbmsColumnLayout);
		Table rdbmsTable = new Table(rdbmsComposite, SWT.CHECK);
		// Markup lets the italic and del tags from the label provider render as formatting instead
		// of literal text.
		rdbmsTable.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		GridDataFactory.fillDefaults().applyTo(rdbmsTable);
		rdbmsViewer = new CheckboxTableViewer(rdbmsTable);
		rdbmsTable.setHeaderVisible(true);
		TableViewerColumn rdbmsName = new TableViewerColumn(rdbmsViewer, SWT.NONE);
		rdbmsName.getColumn().setText(Messages.PreferenceMigrationRdbms_4);
		rdbmsName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Rdbms rdbms = (Rdbms) element;
				// If the query returned a name equal to this entry's, the row shows italic and
				// struck through. The name is escaped so that any markup characters in it appear
				// literally.
				if (rdbmsNames.contains(rdbms.getName())) {
					return "<i><del>" + MigrationUtils.escapeMarkup(rdbms.getName()) + "</del></i>";
				}
				return MigrationUtils.escapeMarkup(rdbms.getName());
			}

			@Override
			public Image getImage(Object element) {
				return rdbmsImage;
			}
		});

		rdbmsViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {

				Rdbms rdbms = (Rdbms) event.getElement();
				// Undoes the click at once for an already migrated entry, so such an entry stays
				// unchecked and performApply does not see it.
				if (rdbmsNames.contains(rdbms.getName())) {
					rdbmsViewer.setChecked(rdbms, false);
				}

			}
		});
		// The single name column takes the whole table width.
		rdbmsColumnLayout.setColumnData(rdbmsName.getColumn(), new ColumnWeightData(100));
		rdbmsViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Input is set only here, so the table shows entries only if the old logs were loaded
		// before the page contents are built.
		if (oldLogs != null)
			rdbmsViewer.setInput(oldLogs.getRdbms());

		return upperComp;

	}

	private void init() {
		// The transaction begun here only reads and is rolled back before the manager is closed. A
		// failure is logged and rdbmsNames keeps its previous value, at first an empty list.
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			if (oldLogs == null)
				oldLogs = OldLogsMigration.loadEMFLogs();
			mgr.getTransaction().begin();
			// Reads only the resourceName column, giving one string per migrated row.
			rdbmsNames = mgr.createQuery("SELECT e.resourceName FROM log_rdbms e").getResultList();
			mgr.getTransaction().rollback();
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}
	}

	@Override
	public void init(IWorkbench workbench) {
		// Workbench initialisation runs the same loading that each page show runs.
		init();
	}
}
