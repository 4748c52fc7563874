/*
 * Preference page that migrates profiles from the old EMF log model into the JPA store, one
 * checked profile at a time. init loads the old logs once and reads the resource names of the
 * runtimes, log databases and profiles already stored; the label providers and listeners in
 * createContents read those name lists. A profile whose name is already stored is struck through,
 * and a profile that references a runtime, database or profile missing from the store gets a
 * warning icon and cannot stay checked. Selecting a profile fills three detail tables with what it
 * references. The custom Apply button persists the checked profiles in one transaction, then
 * reloads the name lists so the table reflects the new state.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.jpa.logs.LogsModelPackage;
import com.torrimex.app.execution.jpa.logs.ProfileLog;
import com.torrimex.app.execution.logs.provider.LogsEditPlugin;
import com.torrimex.app.execution.migration.OldLogsMigration;
import com.torrimex.app.execution.old.logs.AllRdbms;
import com.torrimex.app.execution.old.logs.AllRuntimes;
import com.torrimex.app.execution.old.logs.Log;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.execution.old.logs.Profile;
import com.torrimex.app.execution.old.logs.Rdbms;
import com.torrimex.app.execution.old.logs.Runtime;
import com.torrimex.app.repository.repo.presentation.RepositoryEditorPlugin;
import com.torrimex.ui.analytics.application.Activator;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The name lists below are replaced on every init call, and the label providers read the current
 * lists each time the viewer refreshes, so a refresh after init is what updates icons and
 * strike-through.
 */
@SuppressWarnings("restriction")
public class PreferenceMigrationProfil extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Loaded once by init and kept for the page's life; its resource must be an XMLResource,
     * because performApply reads old element ids from that resource's ID map.
     */
    private Logs oldLogs;

    private CheckboxTableViewer profilViewer;
    /**
     * Resource names of profiles already in the store. The empty default lets the label providers
     * run before init succeeds; while it is empty, nothing is struck through, and every profile
     * that references a runtime, database or profile is flagged.
     */
    private List<String> profilNames = Collections.emptyList();
    private LocalResourceManager resManager;
    /**
     * Raw query results holding runtime resource names; only contains is called on them.
     */
    private List runtimeNames = Collections.emptyList();
    private List rdbmsNames = Collections.emptyList();
    /**
     * These three detail viewers are filled only by the selection listener on the profile table.
     */
    private TableViewer profilRuntimes;
    private TableViewer profilRdbms;
    private TableViewer profilProfils;


    public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.profil";
    private static final Logger LOGGER = Logger.getLogger(PreferenceMigrationProfil.class.getName());

    /**
     * Each time the page is shown, the stored names are reread and all checks are cleared, so a
     * check made against an older name list cannot survive; refresh reruns the label providers
     * with the new lists.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            init();
            profilViewer.setCheckedElements(Collections.EMPTY_LIST.toArray());
            profilViewer.refresh();
        }
        super.setVisible(visible);
    }

    /**
     * createContents suppresses the standard Default and Apply buttons, so this page adds its own
     * Apply button, which runs performApply.
     */
    @Override
    protected void contributeButtons(Composite parent)
    {
        Button applyButton = new Button(parent, SWT.PUSH);
        applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        Point minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The button takes the larger of the standard dialog width and the label's own size. For
        // example, a converted width of 75 pixels and a label needing 90 gives 90, so a long label
        // is not clipped.
        data.widthHint = Math.max(widthHint, minButtonSize.x);
        applyButton.setLayoutData(data);
        applyButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                performApply();
            }
        });
        // Since this is an additional button, we need to
        // adjust the parent's column count in the layout.
        GridLayout layout = (GridLayout) parent.getLayout();
        // The parent's GridLayout needs one column per button; without the increment, the new
        // button would wrap onto a new row.
        layout.numColumns++;
    }

    /**
     * Runs the whole migration in one transaction: either every checked profile and its links are
     * committed, or the finally block rolls all of them back.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void performApply()
    {
        EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
        try
        {
            mgr.getTransaction().begin();
            // Every migrated profile is attached to this default application and added to its
            // profile list.
            Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
            // The old resource's EObject-to-ID map supplies the id stored as resourceId. The
            // lookups below find previously migrated rows by that same id.
            XMLResource resource = (XMLResource) oldLogs.eResource();
            for (Object selected : profilViewer.getCheckedElements())
            {
                // The table input is the old profiles, so checked elements are normally Profiles;
                // the guard skips anything else.
                if (selected instanceof Profile)
                {

                    com.torrimex.app.execution.jpa.logs.Profile profil = LogsModelPackage.INSTANCE.getModelFactory().createProfile();
                    profil.setResourceName(((Profile) selected).getName());
                    profil.setApplication(app);
                    // Storing the old element's id lets a later migration find this profile when
                    // another profile references it.
                    profil.setResourceId(resource.getEObjectToIDMap().get(selected));
                    profil.setCreateDateTime(new Date());
                    app.getProfiles().add(profil);
                    mgr.persist(profil);
                    // Each referenced log becomes a ProfileLog that links the new profile to an
                    // existing stored row of the matching kind. The two "all" markers only set
                    // flags on the profile.
                    for (Log log : ((Profile) selected).getLogs())
                    {
                        if (log instanceof Profile)
                        {
                            // The referenced profile must already exist in the store exactly once
                            // under this resourceId; getSingleResult throws otherwise, and the
                            // catch below shows it and the finally rolls back everything.
                            Query q = mgr.createQuery("SELECT e FROM log_profile e where e.resourceId = :resourceId").setParameter(
                                    "resourceId", resource.getEObjectToIDMap().get(log));
                            com.torrimex.app.execution.jpa.logs.Profile jpaProfil = (com.torrimex.app.execution.jpa.logs.Profile) q.getSingleResult();
                            ProfileLog profileLog = LogsModelPackage.INSTANCE.getModelFactory().createProfileLog();
                            profileLog.setLog(jpaProfil);
                            profileLog.setProfile(profil);
                            mgr.persist(profileLog);
                            profil.getLogs().add(profileLog);
                        }
                        else if (log instanceof Rdbms)
                        {
                            // Same pattern as the profile case, but looked up among stored log
                            // databases by the referenced database's old id.
                            Query q = mgr.createQuery("SELECT e FROM log_rdbms e where e.resourceId = :resourceId").setParameter(
                                    "resourceId", resource.getEObjectToIDMap().get(log));
                            com.torrimex.app.execution.jpa.logs.Rdbms jpaRdbms = (com.torrimex.app.execution.jpa.logs.Rdbms) q
                                    .getSingleResult();
                            ProfileLog profileLog = LogsModelPackage.INSTANCE.getModelFactory().createProfileLog();
                            profileLog.setLog(jpaRdbms);
                            profileLog.setProfile(profil);
                            mgr.persist(profileLog);
                            profil.getLogs().add(profileLog);
                        }
                        else if (log instanceof Runtime)
                        {
                            // Same pattern again, this time for stored runtimes.
                            Query q = mgr.createQuery("SELECT e FROM logs_Runtime e where e.resourceId = :resourceId").setParameter(
                                    "resourceId", resource.getEObjectToIDMap().get(log));
                            com.torrimex.app.execution.jpa.logs.Runtime jpaRuntime = (com.torrimex.app.execution.jpa.logs.Runtime) q
                                    .getSingleResult();
                            ProfileLog profileLog = LogsModelPackage.INSTANCE.getModelFactory().createProfileLog();
                            profileLog.setLog(jpaRuntime);
                            profileLog.setProfile(profil);
                            mgr.persist(profileLog);
                            profil.getLogs().add(profileLog);
                        }
                        else if (log instanceof AllRuntimes)
                        {
                            // The "all runtimes" marker has no row to link; the profile just
                            // records the flag.
                            profil.setIncludeAllRuntimes(true);
                        }
                        else if (log instanceof AllRdbms)
                        {
                            profil.setIncludeAllRdbms(true);
                        }
                    }
                }
            }
            // Commit happens only after every checked profile has been processed. An exception
            // before this point skips the refresh below and leads to the rollback in finally.
            mgr.getTransaction().commit();
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationProfil_1,
                    Messages.PreferenceMigrationProfil_0);
            // Rereading the names makes the profiles just migrated show as struck through, and
            // clearing the checks stops them from being submitted a second time.
            init();
            profilViewer.setCheckedElements(Collections.EMPTY_LIST.toArray());
            profilViewer.refresh();
            // Tells the session that stored log data changed, after the commit has succeeded.
            Session.getInstance().logFileChanged();
        }
        catch (Exception e)
        {
            // Any failure is shown to the user, and the finally rolls back.
            MigrationUtils.openPopup(e);
        }
        finally
        {
            // On success the transaction is no longer active, so only a failed run is rolled back;
            // the manager is closed on both paths.
            if ((mgr != null) && mgr.isOpen())
            {
                if ((mgr.getTransaction() != null) && mgr.getTransaction().isActive())
                {
                    mgr.getTransaction().rollback();
                }
                mgr.close();
            }
        }
        // The superclass apply runs whether or not the migration succeeded.
        super.performApply();
    }

    @Override
    public void dispose()
    {
        // Releases the images created through resManager in createContents.
        resManager.dispose();
        super.dispose();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Hides the standard buttons; contributeButtons supplies the replacement Apply button.
        noDefaultAndApplyButton();
        // Images created through this manager share the page's lifetime and are freed with it.
        resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        Image runtimeImage = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(RepositoryEditorPlugin.INSTANCE
                .getImage("torrimex/Runtime16x16.png")));
        Image runtimeImageError = resManager.createImage(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
                "icons/RuntimeWarning16x16.png"));
        Image rdbmsImage = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(LogsEditPlugin.INSTANCE
                .getImage("full/obj16/database1.png")));
        Image rdbmsImageError = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(LogsEditPlugin.INSTANCE
                .getImage("full/obj16/databaseWarning.png")));
        Image profilImg = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(LogsEditPlugin.INSTANCE
                .getImage("full/obj16/view1.png")));
        Image profilImageError = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(LogsEditPlugin.INSTANCE
                .getImage("full/obj16/viewWarnong.png")));
        Composite comp = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        // Three equal columns: the profile list takes one, and the details group spans the other
        // two.
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).applyTo(comp);

        Group groupScheme = new Group(comp, SWT.NONE);
        groupScheme.setText(Messages.PreferenceMigrationProfil_2);
        GridLayoutFactory.fillDefaults().applyTo(groupScheme);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(groupScheme);
        Composite schemeComposite = new Composite(groupScheme, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(schemeComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(schemeComposite);
        TableColumnLayout mainColumnLayout = new TableColumnLayout();
        schemeComposite.setLayout(mainColumnLayout);
        Table table = new Table(schemeComposite, SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(table);
        profilViewer = new CheckboxTableViewer(table);
        // Markup is enabled so the italic and struck-through tags from the label provider render;
        // names are escaped so markup characters in a name stay literal.
        profilViewer.getTable().setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
        final TableViewerColumn name = new TableViewerColumn(profilViewer, SWT.NONE);
        name.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                // Profiles already in the store, matched by name, are shown struck through. The
                // check listener also refuses them.
                if (profilNames.contains(((Profile) element).getName()))
                {
                    return "<i><del>" + MigrationUtils.escapeMarkup(((Profile) element).getName()) + "</del></i>";
                }
                return MigrationUtils.escapeMarkup(((Profile) element).getName());
            }

            @Override
            public Image getImage(Object element)
            {
                // Starts from the normal icon and switches to the warning icon if any referenced
                // runtime, database or profile name is missing from the store. The "all" markers
                // are never flagged.
                Image img = profilImg;
                for (Log log : ((Profile) element).getLogs())
                {
                    if (log instanceof Runtime)
                    {
                        if (!runtimeNames.contains(log.getName()))
                        {
                            img = profilImageError;
                        }
                    }
                    else if (log instanceof Rdbms)
                    {
                        if (!rdbmsNames.contains(log.getName()))
                        {
                            img = profilImageError;
                        }
                    }
                    else if (log instanceof Profile)
                    {
                        if (!profilNames.contains(log.getName()))
                        {
                            img = profilImageError;
                        }
                    }
                }
                return img;
            }
        });
        mainColumnLayout.setColumnData(name.getColumn(), new ColumnWeightData(100));
        profilViewer.setContentProvider(ArrayContentProvider.getInstance());
        // The input is set only if init has already loaded the old logs; setVisible does not set
        // it again.
        if (oldLogs != null)
        {
            profilViewer.setInput(oldLogs.getProfiles());
        }
        // Undoes a check that cannot be migrated. Example: profile P references runtime R1 and
        // database D1, with R1 stored and D1 not. D1 is missing from rdbmsNames, so P is unchecked
        // again. The same test also runs when the user unchecks, which leaves the profile
        // unchecked.
        profilViewer.addCheckStateListener(new ICheckStateListener()
        {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                Profile profil = (Profile) event.getElement();
                if (profilNames.contains(profil.getName()))
                {
                    profilViewer.setChecked(profil, false);
                }
                for (Log log : profil.getLogs())
                {
                    if (log instanceof Runtime)
                    {
                        if (!runtimeNames.contains(log.getName()))
                        {
                            profilViewer.setChecked(profil, false);
                        }
                    }
                    else if (log instanceof Rdbms)
                    {
                        if (!rdbmsNames.contains(log.getName()))
                        {
                            profilViewer.setChecked(profil, false);
                        }
                    }
                    else if (log instanceof Profile)
                    {
                        if (!profilNames.contains(log.getName()))
                        {
                            profilViewer.setChecked(profil, false);
                        }
                    }
                }
            }
        });

        // Shows what the first selected profile references, split by kind into the three detail
        // tables.
        profilViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                StructuredSelection selec = (StructuredSelection) event.getSelection();
                Profile profil = (Profile) selec.getFirstElement();
                // An empty selection gives null, and the detail tables then keep their previous
                // content.
                if (profil != null)
                {
                    List<Object> runtimes = new ArrayList<Object>();
                    List<Object> rdbms = new ArrayList<Object>();
                    List<Object> profils = new ArrayList<Object>();
                    for (Log log : profil.getLogs())
                    {

                        // The "all runtimes" marker goes into the runtime table; the "all
                        // databases" marker below goes into the database table.
                        if (((log instanceof Runtime) || (log instanceof AllRuntimes)))
                        {
                            runtimes.add(log);
                        }
                        else if ((log instanceof Rdbms) || (log instanceof AllRdbms))
                        {
                            rdbms.add(log);
                        }
                        else if (log instanceof Profile)
                        {
                            profils.add(log);
                        }
                    }
                    profilRuntimes.setInput(runtimes);
                    profilRdbms.setInput(rdbms);
                    profilProfils.setInput(profils);
                }
            }

        });

        Group group = new Group(comp, SWT.NONE);
        group.setText(Messages.PreferenceMigrationProfil_3);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(true).applyTo(group);
        // Spans the two remaining outer columns and holds three equal inner columns, one for each
        // detail table.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(group);
        Composite detailsRuntimeComposite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(detailsRuntimeComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsRuntimeComposite);
        TableColumnLayout detailsColumnLayout = new TableColumnLayout();
        detailsRuntimeComposite.setLayout(detailsColumnLayout);
        profilRuntimes = new TableViewer(detailsRuntimeComposite, SWT.NONE);
        profilRuntimes.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(profilRuntimes.getTable());
        TableViewerColumn runtimeName = new TableViewerColumn(profilRuntimes, SWT.NONE);
        runtimeName.getColumn().setText(Messages.PreferenceMigrationProfil_19);
        runtimeName.setLabelProvider(new ColumnLabelProvider()
        {
            public String getText(Object element)
            {
                // The "all runtimes" marker has no name of its own, so a fixed label stands in for
                // it.
                if (element instanceof AllRuntimes)
                {
                    return "<All Runtimes>";
                }
                else
                {
                    return ((Runtime) element).getName();
                }
            }

            @Override
            public Image getImage(Object element)
            {
                // Only a named runtime missing from the store gets the warning icon; the "all"
                // marker always gets the normal icon.
                if ((element instanceof Runtime) && (!runtimeNames.contains(((Runtime) element).getName())))
                {
                    return runtimeImageError;
                }
                else
                {
                    return runtimeImage;
                }

            }
        });
        profilRuntimes.setContentProvider(new ArrayContentProvider());
        detailsColumnLayout.setColumnData(runtimeName.getColumn(), new ColumnWeightData(100));

        Composite detailsRdbmsComposite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(detailsRdbmsComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsRdbmsComposite);
        TableColumnLayout detailsRdbmsColumnLayout = new TableColumnLayout();
        detailsRdbmsComposite.setLayout(detailsRdbmsColumnLayout);
        profilRdbms = new TableViewer(detailsRdbmsComposite, SWT.NONE);
        profilRdbms.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(profilRdbms.getTable());
        TableViewerColumn rdbmsName = new TableViewerColumn(profilRdbms, SWT.NONE);
        rdbmsName.getColumn().setText(Messages.PreferenceMigrationProfil_21);
        rdbmsName.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                if (element instanceof AllRdbms)
                {
                    return "<All Log Databases>";
                }
                else
                {
                    return ((Rdbms) element).getName();
                }
            }

            @Override
            public Image getImage(Object element)
            {
                // Same rule as runtimes: only a named database missing from the store is flagged.
                if ((element instanceof Rdbms) && (!rdbmsNames.contains(((Rdbms) element).getName())))
                {
                    return rdbmsImageError;
                }
                else
                {
                    return rdbmsImage;
                }

            }

        });
        profilRdbms.setContentProvider(new ArrayContentProvider());
        detailsColumnLayout.setColumnData(rdbmsName.getColumn(), new ColumnWeightData(100));

        Composite detailsProfilComposite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(detailsProfilComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsProfilComposite);
        TableColumnLayout detailsprofilColumnLayout = new TableColumnLayout();
        detailsProfilComposite.setLayout(detailsprofilColumnLayout);
        profilProfils = new TableViewer(detailsProfilComposite, SWT.NONE);
        profilProfils.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(profilProfils.getTable());
        TableViewerColumn profilName = new TableViewerColumn(profilProfils, SWT.NONE);
        profilName.getColumn().setText(Messages.PreferenceMigrationProfil_23);
        profilName.setLabelProvider(new ColumnLabelProvider()
        {
            public String getText(Object element)
            {
                return ((Profile) element).getName();

            }

            @Override
            public Image getImage(Object element)
            {
                // Here the warning marks a referenced profile that is not yet stored, which is
                // also what makes the check listener refuse the referencing profile.
                if ((element instanceof Profile) && (!profilNames.contains(((Profile) element).getName())))
                {
                    return profilImageError;
                }
                else
                {
                    return profilImg;
                }

            }

        });
        profilProfils.setContentProvider(new ArrayContentProvider());
        detailsColumnLayout.setColumnData(profilName.getColumn(), new ColumnWeightData(100));

        return comp;
    }

    /**
     * Rereads the three name lists on every call, but loads the old logs only on the first call. A
     * failure is logged and leaves any lists not yet reassigned at their earlier values.
     */
    @SuppressWarnings("unchecked")
    private void init()
    {
        try
        {
            EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
            try
            {
                if (oldLogs == null)
                {
                    oldLogs = OldLogsMigration.loadEMFLogs();
                }
                // The three queries only read, and the finally block always rolls this transaction
                // back.
                mgr.getTransaction().begin();
                // Names come from each stored row's resourceName, which performApply sets from the
                // old element's name.
                runtimeNames = mgr.createQuery("SELECT e.resourceName FROM logs_Runtime e").getResultList();
                rdbmsNames = mgr.createQuery("SELECT e.resourceName FROM log_rdbms e").getResultList();
                profilNames = mgr.createQuery("SELECT e.resourceName FROM log_profile e").getResultList();
            }
            finally
            {
                // The manager is closed on every path; the queries only read, so the transaction
                // is rolled back.
                if (mgr != null)
                {
                    if (mgr.getTransaction().isActive())
                    {
                        mgr.getTransaction().rollback();
                    }
                    mgr.close();
                }
            }
        }
        catch (RuntimeException e)
        {
            // Only the message is logged; the page keeps working with whatever state it had.
            LOGGER.severe(e.getMessage());
        }
        catch (Exception e)
        {
            LOGGER.severe(e.getMessage());
        }
    }

    /**
     * The workbench calls this before createContents, so the old logs are loaded by the time the
     * profile table's input is set.
     */
    public void init(IWorkbench workbench)
    {
        init();
    }

}
