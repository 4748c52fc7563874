/*
 * Lists the runtime entries of the old logs in a checkable table with name, host and port columns.
 * On Apply, it converts every checked entry with OldLogsMigration and persists it under the
 * default application in one transaction. Migrated resource names come from logs_Runtime via
 * init(), which also loads the old logs the first time it runs. Rows whose name is in that list
 * are rendered in italic strike-through and cannot stay checked. init() is called from the
 * workbench hook, on every show and after a successful apply. setVisible and performApply rely on
 * the viewer that createContents creates.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.migration.OldLogsMigration;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.repository.repo.presentation.RepositoryEditorPlugin;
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
 * Preference page of the old logs migration for runtime entries
 * 
 */
public class PreferenceMigrationRuntime extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Built in createContents, and setVisible and performApply use it, so both expect the page
	 * contents to exist.
	 */
	private CheckboxTableViewer runtimeViewer;
	/**
	 * Cached old logs loaded by the first init() call; they are the table input and the source of
	 * the XML resource given to each conversion.
	 */
	private Logs oldLogs;
	/**
	 * Names of runtimes already in the database. The list stays empty until a query succeeds, and
	 * while it is empty nothing is struck through or blocked.
	 */
	private List<String> runtimeNames = Collections.emptyList();
	/**
	 * Holds the runtime icon for the table rows; disposed in dispose.
	 */
	private LocalResourceManager resManager;

	public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.runtime";
	private final static Logger LOGGER = Logger.getLogger(PreferenceMigrationRuntime.class.getName());

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Each time the page is shown, the migrated names are re-queried and every check is
			// cleared, so stale selections and outdated strike-through marks do not survive a page
			// switch.
			init();
			runtimeViewer.setCheckedElements(Collections.emptyList().toArray());
			runtimeViewer.refresh();
		}
		super.setVisible(visible);
	}

	@Override
	protected void contributeButtons(Composite parent) {
		// Adds the Apply button itself, because createContents turns off the inherited Restore
		// Defaults and Apply buttons.
		Button applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Point minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Takes the wider of the standard button width in pixels and the label's own preferred
		// width.
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
		});
		GridLayout layout = (GridLayout) parent.getLayout();
		// One column per button in the parent's GridLayout keeps the new button on the same row as
		// the others.
		layout.numColumns++;
	}

	@Override
	protected void performApply() {
		// The whole selection is migrated in one transaction: any exception leaves it active, the
		// finally block rolls it back, and nothing from this batch is persisted. The failure is
		// shown to the user.
		EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
		try {
			mgr.getTransaction().begin();
			Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
			XMLResource resource = (XMLResource) oldLogs.eResource();
			for (Object selected : runtimeViewer.getCheckedElements()) {
				// The fully qualified name avoids a clash with java.lang.Runtime; checked elements
				// of other types are skipped.
				if (selected instanceof com.torrimex.app.execution.old.logs.Runtime) {
					mgr.persist(OldLogsMigration.convertEmfRuntime(app, (com.torrimex.app.execution.old.logs.Runtime) selected, resource));
				}
			}
			mgr.getTransaction().commit();

			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationRuntime_0, Messages.PreferenceMigrationRuntime_1);
			// Re-querying after commit marks the runtimes just migrated as struck through and
			// blocks checking them again.
			init();
			runtimeViewer.setCheckedElements(Collections.EMPTY_LIST.toArray());
			runtimeViewer.refresh();
			// Runs only after the commit, the success message and the table refresh have
			// completed.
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
		// Removes the built-in Restore Defaults and Apply buttons, which contributeButtons
		// replaces.
		noDefaultAndApplyButton();

		// The resource manager is tied to parent, so its image is freed with that control as well
		// as in dispose.
		resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		Image runtimeImage = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(RepositoryEditorPlugin.INSTANCE.getImage("torrimex/Runtime16x16.png")));//$NON-NLS-1$

		// Create a "main" composite
		Composite upperComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(upperComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(upperComp);

		Group runtimeGroup = new Group(upperComp, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(runtimeGroup);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(runtimeGroup);
		runtimeGroup.setText(Messages.PreferenceMigrationRuntime_3);

		Composite tableRuntimeComposite = new Composite(runtimeGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(tableRuntimeComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableRuntimeComposite);
		TableColumnLayout runtimeColumnLayout = new TableColumnLayout();
		tableRuntimeComposite.setLayout(runtimeColumnLayout);
		Table runtimeTable = new Table(tableRuntimeComposite, SWT.CHECK);
		// Needed for the italic and del tags produced by the name column's label provider to
		// render.
		runtimeTable.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		GridDataFactory.fillDefaults().applyTo(runtimeTable);
		runtimeViewer = new CheckboxTableViewer(runtimeTable);
		runtimeTable.setHeaderVisible(true);
		TableViewerColumn runtimeName = new TableViewerColumn(runtimeViewer, SWT.NONE);
		runtimeName.getColumn().setText(Messages.PreferenceMigrationRuntime_4);
		runtimeName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				com.torrimex.app.execution.old.logs.Runtime runtime = (com.torrimex.app.execution.old.logs.Runtime) element;
				if (runtimeNames.contains(runtime.getName())) {
					// Escaping keeps characters such as angle brackets in a runtime name from
					// being read as markup. Only already migrated names get the italic
					// strike-through wrapper.
					return "<i><del>" + MigrationUtils.escapeMarkup(runtime.getName()) + "</del></i>";
				}
				return MigrationUtils.escapeMarkup(runtime.getName());
			}

			@Override
			public Image getImage(Object element) {
				return runtimeImage;
			}
		});
		// The name column gets weight 60 of the 60, 30 and 10 split across the three columns.
		runtimeColumnLayout.setColumnData(runtimeName.getColumn(), new ColumnWeightData(60));
		TableViewerColumn runtimeHost = new TableViewerColumn(runtimeViewer, SWT.NONE);
		runtimeHost.getColumn().setText(Messages.PreferenceMigrationRuntime_2);
		runtimeHost.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				com.torrimex.app.execution.old.logs.Runtime runtime = (com.torrimex.app.execution.old.logs.Runtime) element;
				// The host text is returned as is, without the escaping applied to the name
				// column.
				return runtime.getHost();
			}
		});
		runtimeColumnLayout.setColumnData(runtimeHost.getColumn(), new ColumnWeightData(30));

		TableViewerColumn runtimePort = new TableViewerColumn(runtimeViewer, SWT.NONE);
		runtimePort.getColumn().setText(Messages.PreferenceMigrationRuntime_8);
		runtimePort.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				com.torrimex.app.execution.old.logs.Runtime runtime = (com.torrimex.app.execution.old.logs.Runtime) element;
				// The port value is turned into cell text with String.valueOf.
				return String.valueOf(runtime.getPort());
			}
		});

		runtimeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				com.torrimex.app.execution.old.logs.Runtime runtime = (com.torrimex.app.execution.old.logs.Runtime) event.getElement();
				// A click on an already migrated runtime is reverted immediately, which keeps it
				// out of the checked elements that performApply migrates.
				if (runtimeNames.contains(runtime.getName())) {
					runtimeViewer.setChecked(runtime, false);
				}

			}
		});

		runtimeViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Input is set only here, so when oldLogs is still null at this point the table has no
		// rows.
		if (oldLogs != null)
			runtimeViewer.setInput(oldLogs.getRuntime());

		// With weights 60, 30 and 10, a table about 500 pixels wide gives roughly 300 pixels to
		// name, 150 to host and 50 to port.
		runtimeColumnLayout.setColumnData(runtimePort.getColumn(), new ColumnWeightData(10));

		return upperComp;
	}

	private void init() {
		// The query runs inside a transaction that is rolled back before the manager is closed. On
		// failure the error is logged and runtimeNames keeps its previous value, at first an empty
		// list.
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			if (oldLogs == null)
				oldLogs = OldLogsMigration.loadEMFLogs();
			mgr.getTransaction().begin();
			// Selects the resourceName of each logs_Runtime row, giving a list of strings.
			runtimeNames = mgr.createQuery("SELECT e.resourceName FROM logs_Runtime e").getResultList();
			mgr.getTransaction().rollback();

		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}
	}

	@Override
	public void init(IWorkbench workbench) {
		// The workbench hook performs the same loading that a page show does.
		init();
	}
}
