/*
 * Offers a preference page that copies settings and statistics from an older log store into the
 * JPA-backed application model. The legacy data is loaded once when the workbench initializes the
 * page, and whether it loaded decides if the two checkboxes are enabled. A custom Apply button
 * calls performApply, which runs each checked import in its own entity manager and transaction.
 * The helper queries return the first application or repository row.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.jpa.logs.LogsModelPackage;
import com.torrimex.app.execution.migration.OldLogsMigration;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.execution.old.logs.Preferences;
import com.torrimex.app.execution.old.logs.Statistic;
import com.torrimex.app.repository.jpa.repo.Repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferenceMigrationPage extends PreferencePage implements IWorkbenchPreferencePage {

	public static String ID = "com.zenriza.ui.analytics.application.preferences.migration";
	public static String applyBtnLabel = Messages.PreferenceMigrationPage_0;
	/**
	 * Every failure in loading or importing ends here as a warning; the user sees no error dialog.
	 */
	private final transient Logger logger = LogManager.getLogger(getClass());
	private Button importPrefBtn;
	private Button importStatBtn;

	private Logs oldLogs;

	@Override
	public Point computeSize() {
		// Fixed preferred size, whatever the contents need.
		return new Point(800, 600);
	}

	@Override
	public void init(IWorkbench workbench) {
		setTitle(Messages.PreferenceMigrationPage_1);
		init();
	}
	/**
	 * Contributes additional buttons to the given composite.
	 * <p>
	 * The <code>PreferencePage</code> implementation of this
	 * <code>DialogPage</code> method does nothing. Subclasses wishing to
	 * add buttons to this page should reimplement this method.
	 * </p>
	 *
	 * @param pParent the button bar composite
	 */
	@Override
	protected void contributeButtons(Composite pParent) {
		// Apply button
		Button lApplyButton = new Button(pParent, SWT.PUSH);
		lApplyButton.setText(applyBtnLabel);
		// The width is the larger of the standard dialog-unit button width and the label's natural
		// width, so a long label is never clipped; for example, a 75 px hint and a 90 px label
		// give 90.
		int lButtonWidthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		GridData lGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Point lMinButtonSize = lApplyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		lGridData.widthHint = Math.max(lButtonWidthHint, lMinButtonSize.x);
		lApplyButton.setLayoutData(lGridData);
		lApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent pEvent) {
				performApply();
			}
		});
		GridLayout lLayout = (GridLayout) pParent.getLayout();
		// The button bar is a grid sized to its buttons, so each contributed button needs one more
		// column, or it would wrap onto a new row.
		lLayout.numColumns++;
	}

	@Override
	protected void performApply() {
		// Without loaded legacy logs nothing is imported and only the superclass apply runs.
		if(oldLogs != null){

			if(importPrefBtn.getSelection()){
				// Only the preferences import asks for confirmation; the statistics import runs
				// without asking.
				if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationPage_2, Messages.PreferenceMigrationPage_3)){
					if(oldLogs.getPreferences() != null){
						EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
						try{
							mgr.getTransaction().begin();
							// An empty application table makes get(0) throw, which the catch below
							// logs while finally rolls the open transaction back.
							Application app = (Application)mgr.createQuery("SELECT e FROM application e").getResultList().get(0); //$NON-NLS-1$
							Preferences pref = oldLogs.getPreferences();
							// The target preferences belong to the managed application, so the
							// setters below are written at commit without an explicit merge.
							com.torrimex.app.execution.jpa.logs.Preferences newPref =app.getPreferences();

							newPref.setAutoConnectRuntimes(pref.isAutoConnectRuntimes());
							newPref.setCheckConnectionsOnConfiguration(pref.isCheckConnectionsOnConfiguration());
							newPref.setDisplayBuildUnderPackage(pref.isDisplayBuildUnderPackage());
							newPref.setHideSessionsActions(pref.isHideSessionsActions());
							newPref.setHTTPSessionTimeout(pref.getHTTPSessionTimeout());
							newPref.setRuntimeAutoConnnectRetryInterval(pref.getRuntimeAutoConnnectRetryInterval());
							newPref.setSessionRefreshEnabledByDefault(pref.isSessionRefreshEnabledByDefault());
							newPref.setSessionRefreshFrequency(pref.getSessionRefreshFrequency());
							newPref.setAnalyzeAfterBuild(pref.isAnalyzeAfterBuild());

							mgr.getTransaction().commit();
						}
						catch(Exception ex){
							logger.warn("unexpected", ex); //$NON-NLS-1$
						}
						finally{
							// After a successful commit the transaction is no longer active, so
							// rollback runs only when an exception left it open; the manager is
							// closed either way, and each import gets its own.
							if(mgr != null && mgr.isOpen()){
								if(mgr.getTransaction() != null && mgr.getTransaction().isActive()){
									mgr.getTransaction().rollback();
								}
								mgr.close();
							}
						}
					}
				}
			}
			if(importStatBtn.getSelection()){
				if(oldLogs.getStatistic() != null){
					EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
					try {
						Application app = getDefaultApplication(mgr);
						// Names already stored are read once before the loop and used to skip
						// statistics that were imported earlier, so repeating the import adds no
						// copies of them.
						List<String> jpaStats = mgr.createQuery("SELECT e.name FROM log_statistic e").getResultList(); //$NON-NLS-1$
						// One timestamp is shared, so every statistic created in this apply gets
						// the same creation time.
						Date dte = new Date();
						// deploy saved statistic
						mgr.getTransaction().begin();
						for(Statistic stat : oldLogs.getStatistic()){
							// only statistics not yet known
							if(!jpaStats.contains(stat.getName())){
								com.torrimex.app.execution.jpa.logs.Statistic jpaStat = LogsModelPackage.INSTANCE.getModelFactory().createStatistic();
								 // The entity is managed from here on, so the values set after
								 // persist are still flushed at commit.
								 mgr.persist(jpaStat);
								// update jpa
								jpaStat.setCreateDateTime(dte);
								jpaStat.setApplication(app);
								jpaStat.setLabel(stat.getLabel());
								jpaStat.setName(stat.getName());
								jpaStat.setDisable(stat.isDisable());
								jpaStat.setHidden(stat.isHidden());
								
								// Adding to the application's collection keeps the in-memory side
								// of the relationship in step with the statistic's own application
								// reference.
								app.getStatistic().add(jpaStat);

							}
						}
						mgr.getTransaction().commit();
						// Said, and both checkboxes cleared, only once the import worked.
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationPage_6, Messages.PreferenceMigrationPage_7);
						importPrefBtn.setSelection(false);
						importStatBtn.setSelection(false);
					} catch (Exception e) {
						logger.warn("unexpected", e); //$NON-NLS-1$
					} finally {
						if(mgr != null && mgr.isOpen()){
							if(mgr.getTransaction() != null && mgr.getTransaction().isActive()){
								mgr.getTransaction().rollback();
							}
							mgr.close();
						}
					}
				}
			}
		}
		super.performApply();
	}

	/**
	 * Loads the legacy logs at most once; a RuntimeException leaves oldLogs null, which disables
	 * both checkboxes when the page's contents are created later.
	 */
	private void init(){
		try{

			if(oldLogs == null){
				oldLogs = OldLogsMigration.loadEMFLogs();
			}
		}
		catch(RuntimeException ex){
			logger.warn("unexpected", ex); //$NON-NLS-1$
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		// Drops the standard Defaults and Apply buttons; the Apply button from contributeButtons
		// replaces them.
		noDefaultAndApplyButton();
		Composite comp = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(comp);
		importPrefBtn = new Button(comp, SWT.CHECK);
		importPrefBtn.setText("Import Preferences");
		importStatBtn = new Button(comp, SWT.CHECK);
		importStatBtn.setText("Import Statistics");
		// nothing to migrate without old logs
		if(oldLogs == null){
			importPrefBtn.setEnabled(false);
			importStatBtn.setEnabled(false);
		}
		return comp;
	}

	public static Application getDefaultApplication(EntityManager mgr){
		// Runs the query text held in the message bundle and asks for a single row from offset
		// zero; an empty result makes get(0) throw IndexOutOfBoundsException.
		Query q = mgr.createQuery(Messages.PreferenceMigrationPage_4);
		q.setMaxResults(1);
		q.setFirstResult(0);
		List l = q.getResultList();
		return (Application)l.get(0);
	}

	public static Repository getDefaultRepository(EntityManager mgr){
		// Same single-row pattern as getDefaultApplication, over the repository entity.
		Query q = mgr.createQuery("SELECT repo FROM repository repo"); //$NON-NLS-1$
		q.setMaxResults(1);
		q.setFirstResult(0);
		List l = q.getResultList();
		return (Repository)l.get(0);
	}
}
