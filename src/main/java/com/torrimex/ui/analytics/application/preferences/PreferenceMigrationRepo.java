/*
 * Eclipse preference page that migrates a file-based repository, chosen from the repositories
 * folder, into the JPA repository store as a new delivery project. The user picks a repository
 * file, a project name, a strategy for grouping processes into builders, and a target deployment
 * for each deployment spec preset. Those choices live in depToScheme, and the table's label
 * providers keep errorList in step with presets that still lack a target. Apply runs migrate in
 * one transaction: it creates the project and links the chosen deployments, convertRepo and
 * migrateProcess then create builders, versions, processes, packages and sources, and
 * setSourceData stores the content of each new source's package zip. init reloads deployments,
 * existing project names and repository files whenever the page is shown or a migration succeeds.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.zenriza.ui.common.listener.NotificationManager;
import com.zenriza.ui.utils.GzipUtil;
import com.semarchy.xdi.security.zip.ZipSecureFile;
import com.torrimex.app.repository.jpa.md.Attribute;
import com.torrimex.app.repository.jpa.repo.Builder;
import com.torrimex.app.repository.jpa.repo.DeliveryProject;
import com.torrimex.app.repository.jpa.repo.Deployment;
import com.torrimex.app.repository.jpa.repo.PackageSource;
import com.torrimex.app.repository.jpa.repo.ProjectDeployment;
import com.torrimex.app.repository.jpa.repo.RepoModelPackage;
import com.torrimex.app.repository.jpa.repo.RepositoryDeployment;
import com.torrimex.app.repository.jpa.repo.Source;
import com.torrimex.app.repository.jpa.repo.SourceAttribute;
import com.torrimex.app.repository.jpa.repo.SourceData;
import com.torrimex.app.repository.jpa.repo.Version;
import com.torrimex.app.repository.jpa.repo.VersionSource;
import com.torrimex.app.repository.repo.presentation.RepositoryEditorPlugin;
import com.torrimex.app.repository.repo.util.AppKeyController;
import com.torrimex.app.repository.repo.util.PackageImport;
import com.torrimex.repository.DeploymentSpecpreset;
import com.torrimex.repository.DocumentRoot;
import com.torrimex.repository.MainDeliverable;
import com.torrimex.repository.Repository;
import com.torrimex.repository.Value;
import com.torrimex.repository.VirtualFolder;
import com.torrimex.ui.analytics.application.Activator;
import com.torrimex.ui.resource.ResourcePluginTorrimex;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The Class PreferenceMigrationRepo.
 */
@SuppressWarnings("restriction")
public class PreferenceMigrationRepo extends PreferencePage implements IWorkbenchPreferencePage
{

    /**
     * The Class RepoWrapper.
     */
    public class RepoWrapper
    {

        /** The repository. */
        private File repository;

        /**
         * Instantiates a new repo wrapper.
         *
         * @param repository
         *            the repository
         */
        public RepoWrapper(final File repository)
        {
            this.repository = repository;
        }

        /**
         * Gets the repository.
         *
         * @return the repository
         */
        public File getRepository()
        {
            return repository;
        }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName()
        {
            // Strips every occurrence of ".repository", so a file named sales.repository shows as
            // sales. The source combo label and the default project name both use this value.
            return repository.getName().replace(".repository", "");
        }
    }

    /**
     * The Class SchemesContentProvider.
     */
    public class SchemesContentProvider implements IStructuredContentProvider
    {

        /** The repo. */
        Repository repo;

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object) */
        @Override
        public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
        {
            // Stores the new input for getElements. Because of the cast, the table may only be
            // given a Repository or null; setVisible and migrate pass null.
            this.repo = (Repository) newInput;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object) */
        @Override
        public Object[] getElements(final Object inputElement)
        {
            // Ignores its argument and reads the stored repository. This lets the default-target
            // button call getElements(null) and get the same presets the table shows.
            return this.repo.getDeploymentSpecpreset().toArray();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose() */
        @Override
        public void dispose()
        {
            this.repo = null;
        }

    }

    /** The repo list. */
    private List<RepoWrapper> repoList;

    /** The names of the delivery projects existing in the database. */
    private List<String>      repoNames;

    /** The logger. */
    private final transient Logger logger = LogManager.getLogger(this.getClass());

    /**
     * The user has set the name of the project, so don't override it. <b>Context</b> : Containing the boolean value for the
     * {@link PreferenceMigrationRepo#deliveryProject} This field allow to know if the name has been changed by the user or not.
     * If it has been changed by the user, we don't override the name when he change the value of the combo. </br>
     * <u><b>Possible values:</b></u>
     * <ul>
     * <li><b>true:</b> If the value has been overridden by the user</li>
     * <li><b>false:</b> If the value has been overridden by the application</li>
     * </ul>
     *
     */
    private boolean           hasNameSetByUser;

    /** The strategy viewer. */
    private ComboViewer       strategyViewer;

    /** The selected repository. */
    private Repository        selectedRepository;
    /** The default target combo viewer. */
    private ComboViewer       defaultTargetComboViewer;
    /** The content provider. */
    private SchemesContentProvider contentProvider;
    /**
     * Maps a deployment spec preset id to the resource name of its chosen target deployment. The
     * inline editor and the default-target button fill it, and choosing another repository clears
     * it. migrate turns its distinct values into the deployments linked to the new project, and
     * migrateProcess uses it to pick the version for each deliverable.
     */
    Map<String, String>        depToScheme = new HashMap<>();
    /** The default repository. */
    private com.torrimex.app.repository.jpa.repo.Repository defaultRepository;

    /**
     * Gets the selected repository.
     *
     * @return the selected repository
     */
    private Repository getSelectedRepository()
    {
        return this.selectedRepository;
    }

    /** The combo viewer. */
    private ComboViewer comboViewer;

    /** The table viewer. */
    private TableViewer tableViewer;

    /** Determine whether the combo has been updated by the user or not. */
    private boolean     isComboUpdate    = false;

    /** The number max of item to select to prevent to override the max size of the query. */
    private int                 maxElementIn        = 250;

    /**
     * The class used to create the inline combo viewer that is used to manage the migration of the schemes to an
     * environment.
     */
    public class InlineComboEditingSupport extends EditingSupport {


        /** The content provider of the scheme. */
        private ComboBoxViewerCellEditor cellEditor = null;

        /**
         * Instantiates a new inline combo editing support.
         *
         * @param colViewer
         *            the col viewer
         */
        public InlineComboEditingSupport(final ColumnViewer colViewer) {
            super(colViewer);
            // The editor is a read-only combo, so only listed deployments can be chosen. It is
            // parented to the table control that this column viewer edits.
            this.cellEditor = new ComboBoxViewerCellEditor((Composite) getViewer().getControl(),SWT.READ_ONLY);
            this.cellEditor.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(final Object element) {
                    // The cast holds because the input list comes from the repo_Deployment query
                    // in init.
                    return ((Deployment) element).getResourceName();
                }

            });
            this.cellEditor.setContentProvider(new ArrayContentProvider());
            // Binds the list object that init loaded. init assigns a new list on each reload, so
            // refreshValues must be called afterwards for new deployments to appear.
            this.cellEditor.setInput(PreferenceMigrationRepo.this.newEnv);
        }

        /**
         * Refresh the values of the combo.
         */
        public void refreshValues() {
            // setVisible calls this after init has replaced newEnv.
            this.cellEditor.setInput(PreferenceMigrationRepo.this.newEnv);
        }

        /* (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.EditingSupport#getCellEditor(java.lang.Object)
         */
        @Override
        protected CellEditor getCellEditor(final Object element) {
            return this.cellEditor;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object) */
        @Override
        protected boolean canEdit(final Object element) {
            // Every preset row can be given a target.
            return true;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.EditingSupport#getValue(java.lang.Object) */
        @Override
        protected Object getValue(final Object element) {
            // Returns the value the combo already holds rather than the row's stored mapping, so
            // the editor opens on its previous selection.
            return this.cellEditor.getValue();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.EditingSupport#setValue(java.lang.Object, java.lang.Object) */
        @Override
        protected void setValue(final Object element, final Object type) {
            // Only a Deployment is stored, and a null value from an empty selection changes
            // nothing. The row element is a DeploymentSpecpreset because the table's rows come
            // from SchemesContentProvider.
            if ((type!=null) && (type instanceof Deployment)) {
                PreferenceMigrationRepo.this.depToScheme.put(((DeploymentSpecpreset) element).getId(), ((Deployment) type).getResourceName());
                // Updating the row re-runs both label providers, so the scheme icon, the tooltip
                // and errorList reflect the new target at once.
                this.getViewer().update(element, null);
            }
        }
    }

    /** The new env. */
    private List newEnv;

    /** The res manager. */
    private LocalResourceManager resManager;

    /** The error list. */
    private ArrayList<Object>    errorList;

    /** The delivery project of the po. */
    private Text deliveryProject;

    /** The id of the default repository. */
    private Long defaultRepositoryId;

    /** The editing support. */
    private InlineComboEditingSupport editingSupport;

    /**
     * The available strategies for creating the target packages, with their codes.
     */
    private String STRATEGY_CHOICE_FOR_EACH_VF = "create a target Package Manager for each source Virtual Folder";
    /**
     * Codes are Integer objects, and convertRepo compares them with equals, so the strategy is
     * matched by value.
     */
    private Integer STRATEGY_CHOICE_FOR_EACH_VF_CODE = 0;
    /**
     * The labels appear in the strategy combo through StrategyChoice.toString.
     */
    private String STRATEGY_CHOICE_FOR_EACH_SRC = "create a target Package Manager for each source Process";
    private Integer STRATEGY_CHOICE_FOR_EACH_SRC_CODE = 1;

    /** The id of the migration preference page. */
    public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.repository"; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench) */
    @Override
    public void init(final IWorkbench workbench)
    {
        init();
    }

    /**
     * Inits the.
     */
    private void init()
    {
        // Each call gets its own EntityManager and closes it in finally, so none of the entities
        // loaded here stay managed.
        final EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
        try
        {
            mgr.getTransaction().begin();
            // newEnv feeds the inline editor and the default-target combo. repoNames is used both
            // to flag a project name that already exists and to refuse it.
            this.newEnv = mgr.createQuery("SELECT e FROM repo_Deployment e").getResultList();
            this.repoNames = mgr.createQuery("SELECT e.resourceName FROM repo_DeliveryProject e").getResultList();
            // Only the id of the default repository is kept. convertRepo later finds that entity
            // again by this id in its own manager.
            this.defaultRepositoryId = PreferenceMigrationPage.getDefaultRepository(mgr).getDb_Id();
        }
        catch (final Exception e)
        {
            // A failure is only logged. Fields not yet assigned keep their previous values, which
            // are null on the first call.
            this.logger.warn("unexpected",e);
        }
        finally
        {
            // The transaction only read, so it is rolled back before the manager is closed.
            if ((mgr != null) && mgr.isOpen())
            {
                if (mgr.getTransaction().isActive())
                {
                    mgr.getTransaction().rollback();
                }
                mgr.close();
            }
        }
        // After a fresh load the project name counts as not chosen by the user, so the next
        // repository selection fills it in.
        this.hasNameSetByUser = false;
        this.repoList = new ArrayList<>();
        // If the folder does not exist, the list stays empty and the source combo shows nothing.
        if (ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().exists())
        {
            for (final File file : ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().listFiles())
            {
                // The suffix test has no dot, so any file name ending in repository is listed.
                // getName then strips .repository for display.
                if (file.getName().endsWith("repository"))
                {
                    this.repoList.add(new RepoWrapper(file));
                }

            }
        }

    }

    /* (non-Javadoc)
     * @see
     * org.eclipse.jface.dialogs.DialogPage#performApply()
     */
    /**
     * On apply of the page, run the repository migration.
     */
    @Override
    protected void performApply()
    {
        // Apply migrates only when errorList is empty, meaning no visible preset lacks a target,
        // and the name is not already a delivery project. When presets still lack targets but the
        // name is free, nothing happens and no message is shown.
        if(errorList.isEmpty() && !this.repoNames.contains(this.deliveryProject.getText())) {
            // An empty name, or a strategy selection that is not a StrategyChoice, also skips the
            // migration without a message. The strategy combo starts with its first option
            // selected.
            if (  ((!this.deliveryProject.getText().isEmpty())) && this.strategyViewer.getSelection() instanceof StructuredSelection && ((StructuredSelection) this.strategyViewer.getSelection()).getFirstElement() instanceof StrategyChoice){

                final StrategyChoice choice = (StrategyChoice)((StructuredSelection) this.strategyViewer.getSelection()).getFirstElement();
                migrate(choice);
            }

        }
        else if(this.repoNames.contains(this.deliveryProject.getText())) {
            // A taken name is reported in a dialog. The decoration on the text field already marks
            // it while the user types.
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationRepo_17, Messages.PreferenceMigrationRepo_18);
        }
        super.performApply();
    }

    /**
     * Migrates selectedRepository in one transaction on a fresh EntityManager. It refuses when
     * metadata attributes are missing, then creates the delivery project, links the target
     * deployments, converts the processes, commits and resets the page. Any exception is shown in
     * a popup, and finally rolls back the transaction if it is still active.
     */
    private void migrate(final StrategyChoice choice) {
        final EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
        try
        {
            // The check runs before the transaction begins, so returning here leaves nothing to
            // roll back; finally still closes the manager. The message names the repository
            // selected in the source combo.
            if(checkMigrationBefore(mgr, this.selectedRepository)) {
                final RepoWrapper repoWrapper = (RepoWrapper) ((StructuredSelection) this.comboViewer.getSelection()).getFirstElement();
                final MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(),
                        repoWrapper.getName() + " migration error", null, "The migration couldn't process because the Repository Metadata hasn't been migrated yet ",
                        MessageDialog.ERROR, new String[] { "Ok" }, 0);
                dialog.open();
                return;
            }
            mgr.getTransaction().begin();
            final Map<String, Deployment> repDeps = new HashMap<>();
            // The project takes the current text of the name field. performApply has already
            // checked that this text is non-empty and not in repoNames.
            final DeliveryProject project = initDeliveryProject(mgr);
            List<Deployment> deps = new ArrayList<>();
            // Several presets may share a target, so the set removes repeats: targets DEV, DEV and
            // PROD give two names to look up.
            final Set<String> newDepNames = new HashSet<>(this.depToScheme.values());
            // Above maxElementIn names, the lookup is split into OR-ed IN clauses. A copy of the
            // names is passed because createInQueryWithSublist empties the list it is given.
            if(newDepNames.size()>this.maxElementIn) {
                deps = createInQueryWithSublist(mgr, "SELECT deps FROM repo_Deployment deps where deps.resourceName", " deps.resourceName",
                        new ArrayList<>(newDepNames)).getResultList();

            }else {
                deps = mgr.createQuery("SELECT deps FROM repo_Deployment deps where deps.resourceName IN :depNames")
                        .setParameter( "depNames", newDepNames).getResultList();
            }

            // Each deployment found is linked to the project once. A name in depToScheme that
            // matches no Deployment gets no link and no repDeps entry, so migrateProcess receives
            // null for it.
            for(final Deployment dep : deps) {
                final RepositoryDeployment repDep = RepoModelPackage.INSTANCE.getModelFactory().createRepositoryDeployment();
                repDep.setDeployment(dep);
                repDep.setProject(project);
                mgr.persist(repDep);
                project.getDeployments().add(repDep);
                // repDeps is keyed by resource name because depToScheme stores names, not
                // entities.
                repDeps.put(dep.getResourceName(), dep);
            }
            convertRepo(this.selectedRepository, mgr, project, repDeps, choice);
            mgr.getTransaction().commit();
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Migration done", "Repository has been successfully migrated");
            NotificationManager.getInstance().notifyEERepositoryRefreshListeners(false);
            // Reloading puts the new project's name into repoNames, so the same name is refused on
            // the next Apply. The form is then cleared the same way setVisible clears it.
            init();
            this.comboViewer.setInput(this.repoList);
            this.deliveryProject.setText("");
            this.tableViewer.setInput(null);
            this.tableViewer.getTable().getParent().layout(true);
            this.hasNameSetByUser = false;
            this.isComboUpdate = false;
        }
        catch (final Exception e)
        {
            // Every failure ends here, including the RuntimeExceptions that setSourceData throws
            // for a missing or unreadable zip. finally rolls back unless convertRepo has already
            // done so.
            MigrationUtils.openPopup(e);
        }
        finally {
            if ((mgr != null) && mgr.isOpen()) {
                if((mgr.getTransaction() != null) && (mgr.getTransaction().isActive())){
                    mgr.getTransaction().rollback();
                }
                mgr.close();
            }
        }
    }

    /**
     * Creates a query that contains several IN request which means that each request has less than maxElementIn values
     * in his following list.
     *
     * @param mgr
     *            the mgr
     * @param initialQuery
     *            the initial query
     * @param elementName
     *            the element name
     * @param values
     *            the values
     * @return the query
     */
    @SuppressWarnings({ "rawtypes" })
    private Query createInQueryWithSublist(final EntityManager mgr, final String initialQuery, final String elementName, final List values) {
        // Builds the JPQL by appending one IN clause per chunk of at most maxElementIn values to
        // initialQuery, which must end with the compared path. Example with 600 values and a limit
        // of 250: subList1 takes 250 values, subList2 the next 250, and the remaining 100 become
        // subList3. The result is initialQuery IN :subList1 OR path IN :subList2 OR path IN
        // :subList3.
        final Map<String, List> inValues = new HashMap<>();
        int idx = 1;
        String query = initialQuery;
        boolean first = true;
        // Callers use this only when there are more than maxElementIn values, so the loop runs at
        // least once and the first clause is the one without OR.
        while(values.size()>this.maxElementIn) {
            final List<?> subList = values.subList(0, this.maxElementIn);
            // The chunk is copied before it is cleared from the backing list, because a subList
            // view would become empty once cleared.
            inValues.put("subList"+idx, new ArrayList<>(subList));
            // Removing the first chunk shifts the remaining values to the front, so the next pass
            // takes the values that follow.
            values.subList(0, this.maxElementIn).clear();
            if(first) {
                query += " IN :subList"+idx;
                first=false;
            }
            else {
                query += " OR "+elementName+" IN :subList"+idx;
            }
            idx++;
        }
        // The loop stops as soon as the size is not above the limit, so a tail of 1 to
        // maxElementIn values is always left and joined with OR. For example, 500 values give one
        // 250-value chunk and a 250-value tail.
        if (!values.isEmpty()) {
            inValues.put("subList"+idx, new ArrayList<>(values));
            query += " OR "+elementName+" IN :subList"+idx;
        }
        final Query finalQuery = mgr.createQuery(query);
        for(final String key : inValues.keySet()) {
            finalQuery.setParameter(key, inValues.get(key));
        }
        // Parameters are bound before the map and the caller's list are cleared. The caller's list
        // is left empty.
        inValues.clear();
        values.clear();

        return finalQuery;
    }

    /**
     * Compute virtual folder name.
     *
     * @param folder
     *            the folder
     * @return the string
     */
    private static String computeVirtualFolderName(VirtualFolder folder) {
        // Walks from the folder up to the root, then joins the names root first with underscores.
        // A folder B inside folder A gives A_B, and a top-level folder gives just its own name.
        String name = "";
        final List<String> names = new ArrayList<>();
        names.add(folder.getName());
        while(folder.getParent()!=null) {
            folder = folder.getParent();
            names.add(folder.getName());
        }
        for(int i=names.size()-1;i>=0;i--) {
            name+=names.get(i)+"_";
        }

        // Drops the trailing underscore added after the last name.
        return name.substring(0, name.length()-1);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#setVisible(boolean) */
    @Override
    public void setVisible(final boolean visible)
    {
        // Each time the page is shown, the data is reloaded and the form reset, so deployments or
        // projects created since the last visit appear.
        if(visible) {
            init();
            this.comboViewer.setInput(this.repoList);
            // Clearing the text fires the modify listener, which marks the name as user-set. The
            // two flags are reset only afterwards, so this programmatic clear does not count as a
            // user edit.
            this.deliveryProject.setText("");
            this.tableViewer.setInput(null);
            this.tableViewer.getTable().getParent().layout(true);
            this.hasNameSetByUser = false;
            this.isComboUpdate = false;
            // The editor's combo is rebound because init replaced the newEnv list.
            this.editingSupport.refreshValues();
        }
        super.setVisible(visible);
    }

    /**
     * Convert repo.
     *
     * @param repo
     *            the repo
     * @param mgr
     *            the mgr
     * @param delivProject
     *            the deliv project
     * @param repDeps
     *            the rep deps
     * @param choice
     *            the strategy used to create the packages
     */
    private void convertRepo(final Repository repo, final EntityManager mgr, final DeliveryProject delivProject, final Map<String, Deployment> repDeps, final StrategyChoice choice)
    {
        // Collects the ids of processes that have both a selected package and at least one
        // deliverable, together with their package ids and derived source ids. With these,
        // existing rows can be fetched in a few bulk queries instead of one query per process. The
        // sets drop the repeats added by processes with several deliverables.
        final Set<String> repoProcessId = new HashSet<>();
        final Set<String> repoPckId = new HashSet<>();
        final Set<String> repoSource = new HashSet<>();
        for(final com.torrimex.repository.Process process : repo.getProcess()) {
            for(final MainDeliverable deli : process.getDeliverable()) {
                if(process.getSelectedPackage()!=null) {
                    repoProcessId.add(process.getId());
                    repoPckId.add(process.getSelectedPackage().getId());
                    repoSource.add(PackageImport.createSourceDelivId(process.getSelectedPackage().getId(), process.getId(),null));
                }
            }
        }
        // The default repository is found again in this manager by the id that init stored. New
        // processes and packages are attached to it.
        final com.torrimex.app.repository.jpa.repo.Repository jpaRepo = mgr.find(com.torrimex.app.repository.jpa.repo.Repository.class, this.defaultRepositoryId);

        // One timestamp and one user name are shared by every builder, process, package and source
        // created in this run. Versions take their own timestamps.
        final Date date = new Date();
        final String user = Session.getInstance()
                .getUserName();
        List<com.torrimex.app.repository.jpa.repo.Package> existingPckLst = new ArrayList<>();
        // Each of the three lookups uses chunked IN clauses above maxElementIn ids and skips the
        // query when there are no ids, so no query runs with an empty IN list.
        if(repoPckId.size()>this.maxElementIn) {
            existingPckLst = createInQueryWithSublist(mgr, "SELECT package FROM repo_Package package WHERE package.resourceId",
                    "package.resourceId",new ArrayList<>(repoPckId)).getResultList();
        }
        else {
            existingPckLst = repoPckId.isEmpty() ? new ArrayList<>() : mgr.createQuery("SELECT package FROM repo_Package package WHERE package.resourceId IN :repoPckId")
                    .setParameter("repoPckId", repoPckId).getResultList();
        }
        // Entities are indexed by resourceId, which holds the file repository's ids.
        // migrateProcess adds what it creates to these maps, so later processes reuse those rows.
        final Map<String, com.torrimex.app.repository.jpa.repo.Package> existingPck = new HashMap<>();
        for(final com.torrimex.app.repository.jpa.repo.Package pck : existingPckLst) {
            existingPck.put(pck.getResourceId(), pck);
        }
        existingPckLst.clear();
        List<com.torrimex.app.repository.jpa.repo.Process> existingProcessLst = new ArrayList<>();
        if(repoProcessId.size()>this.maxElementIn) {
            existingProcessLst = createInQueryWithSublist(mgr, "SELECT process FROM repo_Process process WHERE process.resourceId",
                    "process.resourceId",new ArrayList<>(repoProcessId)).getResultList();
        }
        else {
            existingProcessLst = repoProcessId.isEmpty() ? new ArrayList<>() : mgr.createQuery("SELECT process FROM repo_Process process WHERE process.resourceId IN :repoProcessId")
                    .setParameter("repoProcessId", repoProcessId).getResultList();
        }
        final Map<String, com.torrimex.app.repository.jpa.repo.Process> existingProcess = new HashMap<>();
        for(final com.torrimex.app.repository.jpa.repo.Process process : existingProcessLst) {
            existingProcess.put(process.getResourceId(), process);
        }
        existingProcessLst.clear();
        List<Source> existingSource = new ArrayList<>();
        if(repoSource.size()>this.maxElementIn) {
            existingSource = createInQueryWithSublist(mgr, "SELECT source FROM repo_Source source where source.resourceId",
                    "source.resourceId",new ArrayList<>(repoSource)).getResultList();
        }
        else {
            existingSource = repoSource.isEmpty() ? new ArrayList<>() : mgr.createQuery("SELECT source FROM repo_Source source where source.resourceId IN :repoSource")
                    .setParameter("repoSource", repoSource).getResultList();
        }
        final Map<String, Source> existingSourceMap = new HashMap<>();
        for(final Source source : existingSource) {
            existingSourceMap.put(source.getResourceId(), source);
        }
        existingSource.clear();
        // createdSrc records each new Source with its package id for setSourceData. createdBuilder
        // is keyed by builder name, and createdVersion by builder resource id plus target name.
        // All of these are shared across the processes of this run.
        final Map<Source, String> createdSrc = new HashMap<>();
        final Map<String, Builder> createdBuilder = new HashMap<>();
        final Map<String, Version> createdVersion = new HashMap<>();
        final List<com.torrimex.repository.Process> toHandleAfterScheme = new ArrayList<>();
        // Virtual-folder strategy: a process with a virtual folder goes to a builder named after
        // its full folder path. Processes without one are collected and placed after all the
        // others.
        if(choice.code.equals(this.STRATEGY_CHOICE_FOR_EACH_VF_CODE)) {
            for(final com.torrimex.repository.Process process : repo.getProcess()) {
                if(process.getVirtualFolderRef()==null) {
                    toHandleAfterScheme.add(process);
                    continue;
                }
                if(process.getVirtualFolderRef() != null) {
                    migrateProcess(mgr, jpaRepo, delivProject, process, date, user, createdBuilder, createdVersion, repDeps, existingPck,
                            existingProcess, existingSourceMap, createdSrc, null);
                }
            }
            // Processes without a virtual folder share one builder named Package_ followed by the
            // lowest index not already used as a builder name. If a top-level folder is named
            // Package_1, they go to Package_2.
            if(!toHandleAfterScheme.isEmpty()) {
                final String rootPckName = "Package_";
                int idx = 1;
                if(createdBuilder.keySet().contains(rootPckName+idx)) {
                    while(createdBuilder.keySet().contains(rootPckName+idx)) {
                        idx++;
                    }
                }
                // All of these processes use the same name, so the first one creates the builder
                // and the others reuse it through createdBuilder.
                for(final com.torrimex.repository.Process process : toHandleAfterScheme) {
                    migrateProcess(mgr, jpaRepo, delivProject, process, date, user, createdBuilder, createdVersion, repDeps, existingPck,
                            existingProcess, existingSourceMap, createdSrc, rootPckName+idx);
                }
            }
        }
        else if(choice.code.equals(this.STRATEGY_CHOICE_FOR_EACH_SRC_CODE)) {
            // Per-process strategy: each process gets its own builder, named from its trimmed name
            // with dots turned into underscores. Repeated names get a counter, so three processes
            // named a.b give a_b, a_b_2 and a_b_3.
            final Map<String, Integer> packagesIndex = new HashMap<>();
            for(final com.torrimex.repository.Process process : repo.getProcess()) {
                String pckName = process.getName().trim().replace(".", "_");
                if(packagesIndex.containsKey(pckName)) {
                    Integer idx = packagesIndex.get(pckName);
                    idx+=1;
                    packagesIndex.put(pckName, idx);
                    pckName += "_"+idx;

                }
                else {
                    // The first occurrence keeps the bare name and records 1, so the second
                    // occurrence becomes _2.
                    packagesIndex.put(pckName,1);
                }

                migrateProcess(mgr, jpaRepo, delivProject, process, date, user, createdBuilder, createdVersion, repDeps, existingPck,
                        existingProcess, existingSourceMap, createdSrc, pckName);
            }
        }
        existingPck.clear();
        existingProcess.clear();
        existingSourceMap.clear();

        // batchSize limits how many sources have their zip data loaded before the persistence
        // context is flushed and emptied.
        final int batchSize = 10;
        int addedEntity = 0;
        // Everything created so far is written and then detached, so the context is empty before
        // the possibly large source data is read.
        mgr.flush();
        mgr.clear();

        final Iterator<Map.Entry<Source, String>> entries = createdSrc.entrySet().iterator();
        while (entries.hasNext())
        {
            final Map.Entry<Source, String> entry = entries.next();
            try {
                // clear detached the Sources in createdSrc, so merge returns a managed copy for
                // the new SourceData to refer to. The zip path is built from the file repository's
                // id, the package id stored as the map value, and the process resource id.
                setSourceData(mgr.merge(entry.getKey()), repo.getId(),
                        entry.getValue(),entry.getKey().getProcess().getResourceId(), mgr);
                // addedEntity counts finished sources before it is incremented. The flush
                // therefore runs after the 11th, 21st and later sources, never after the first.
                if ((addedEntity > 0) && ((addedEntity % batchSize) == 0))
                {
                    mgr.flush();
                    mgr.clear();
                }
                addedEntity++;
            }
            catch (final RuntimeException e) {
                // The transaction is rolled back here before the exception is rethrown, so
                // migrate's finally finds it inactive and only closes the manager.
                if((mgr.getTransaction() != null) && (mgr.getTransaction().isActive())){
                    mgr.getTransaction().rollback();
                }
                throw e;
            }
        }
    }

    /**
     * Returns true as soon as one value of a selected package, with a node id, has no md_Attribute
     * with the same xmlName under the same node id; processes without a selected package are
     * skipped.
     */
    private boolean checkMigrationBefore(final EntityManager mgr, final Repository selectedRepository) {
        for(final com.torrimex.repository.Process process : selectedRepository.getProcess()) {
            final com.torrimex.repository.Package pck = process.getSelectedPackage();
            if(pck == null) {
                continue;
            }
            for(final Value value : pck.getValue()) {
                // Values without a node id are skipped, as the migration skips them.
                if(value.getNodeId()==null) {
                    continue;
                }
                try {
                    // This is the same lookup migrateProcess uses to find the attribute for a
                    // value. More than one match throws NonUniqueResultException, which is not
                    // caught here and ends in migrate's popup.
                    mgr.createQuery("Select attr from md_Attribute attr where attr.xmlName = :xmlName AND attr.parent.id= :nodeId")
                    .setParameter("xmlName",value.getXmlName()).setParameter("nodeId",value.getNodeId()).getSingleResult();
                }
                catch(final NoResultException e) {
                    // The first missing attribute is enough to refuse the whole migration, and the
                    // remaining values are not checked.
                    return true;
                }
            }
        }
        // Also returned when no process has a selected package, or when no value has a node id.
        return false;
    }

    /**
     * Migrate a process into the builder named after the given package name or, if none, after its virtual folder.
     *
     * @param mgr
     *            the mgr
     * @param date
     *            the date
     * @param user
     *            the user
     * @param pckName
     *            the name of the target builder, or null to use the virtual folder name
     */
    private void migrateProcess(final EntityManager mgr, final com.torrimex.app.repository.jpa.repo.Repository jpaRepo, final DeliveryProject delivProject,
            final com.torrimex.repository.Process process, final Date date, final String user, final Map<String, Builder> createdBuilder,
            final Map<String, Version> createdVersion, final Map<String, Deployment> repDeps, final Map<String, com.torrimex.app.repository.jpa.repo.Package> existingPck,
            final Map<String, com.torrimex.app.repository.jpa.repo.Process> existingProcess, final Map<String, Source> existingSourceMap,
            final Map<Source, String> createdSrc, final String pckName) {
        // A name from the caller takes priority. null comes only from the virtual-folder strategy
        // for a process that has a folder, so the folder path gives the name.
        final String name =(pckName!=null ? pckName : computeVirtualFolderName(process.getVirtualFolderRef()));
        Builder builder = null;
        // Builders are shared by name within one run, so processes mapped to the same name add
        // their versions to one builder.
        if(!createdBuilder.containsKey(name))
        {
            builder = RepoModelPackage.INSTANCE.getModelFactory().createBuilder();
            builder.setCreateDateTime(date);
            builder.setCreateUser(user);
            builder.setResourceName(name);
            builder.setProject(delivProject);
            // The builder gets a new random resource id, and its versions are later keyed by this
            // id.
            builder.setResourceId(EcoreUtil.generateUUID());
            delivProject.getBuilders().add(builder);
            mgr.persist(builder);
            createdBuilder.put(name, builder);

        }
        else
        {
            builder = createdBuilder.get(name);
        }
        // Records, for this call only, each package id with the version/source keys already
        // linked. It prevents duplicate VersionSource rows when several deliverables of this
        // process share a version.
        final Map<String, List<String>> packageVersionSources = new HashMap<>();
        for (final MainDeliverable deliverable: process.getDeliverable()) {
            // Deliverables without a preset are skipped, so a process with no preset on any
            // deliverable creates only its builder.
            if(deliverable.getPreset() != null) {
                Version version;
                // There is one version per builder and target deployment name. A preset missing
                // from depToScheme contributes the text null to the key.
                if(!createdVersion.containsKey(builder.getResourceId()+"/"+this.depToScheme.get(deliverable.getPreset().getId())))
                {
                    version = RepoModelPackage.INSTANCE.getModelFactory().createVersion();
                    version.setResourceId(EcoreUtil.generateUUID());
                    version.setBuilder(builder);
                    version.setCreateDateTime(new Date());
                    version.setCreateUser(user);
                    // The version number counts the keys this builder already has. If versions
                    // already exist for targets DEV and PROD, the next one is named Version_3.
                    int index = 1;
                    for(final String key : createdVersion.keySet()) {
                        if(key.startsWith(builder.getResourceId())) {
                            index++;
                        }
                    }
                    version.setResourceName("Version_"+index);
                    mgr.persist(version);
                    builder.getVersions().add(version);
                    createdVersion.put(builder.getResourceId()+"/"+this.depToScheme.get(deliverable.getPreset().getId()), version);

                    // Each new version becomes the current version of its builder on the target
                    // deployment, which is looked up by name in repDeps.
                    final ProjectDeployment activeVersion = RepoModelPackage.INSTANCE.getModelFactory().createProjectDeployment();
                    activeVersion.setBuilder(builder);
                    activeVersion.setDeployment(repDeps.get(this.depToScheme.get(deliverable.getPreset().getId())));
                    activeVersion.setVersion(version);
                    activeVersion.setCurrent(true);
                    mgr.persist(activeVersion);
                }
                else
                {
                    version = createdVersion.get(builder.getResourceId()+"/"+this.depToScheme.get(deliverable.getPreset().getId()));
                }
                // A process without a selected package gets only the builder and the version.
                if(process.getSelectedPackage() != null) {
                    com.torrimex.app.repository.jpa.repo.Package jpaPackage = existingPck.get(process.getSelectedPackage().getId());
                    final com.torrimex.repository.Package pck = process.getSelectedPackage();

                    // The package is new both to this run and to the database. Its process,
                    // package, source and links are created here, and then the loop moves to the
                    // next deliverable.
                    if(jpaPackage==null)
                    {
                        com.torrimex.app.repository.jpa.repo.Process jpaProcess =  existingProcess.get(process.getId());
                        // The process row is created at most once per resource id, even when
                        // several packages or deliverables need it.
                        if(jpaProcess==null)
                        {
                            jpaProcess = RepoModelPackage.INSTANCE.getModelFactory().createProcess();
                            jpaProcess.setCreateDateTime(date);
                            jpaProcess.setCreateUser(user);
                            jpaProcess.setResourceName(process.getName());
                            jpaProcess.setResourceId(process.getId());
                            jpaProcess.setRepository(jpaRepo);
                            mgr.persist(jpaProcess);
                            jpaRepo.getProcesses().add(jpaProcess);
                            existingProcess.put(process.getId(), jpaProcess);
                        }
                        jpaPackage = RepoModelPackage.INSTANCE.getModelFactory().createPackage();
                        jpaPackage.setCreateDateTime(date);
                        jpaPackage.setCreateUser(user);
                        jpaPackage.setResourceName(pck.getName());
                        jpaPackage.setResourceId(pck.getId());
                        jpaPackage.setExportConf(pck.getExportConf());
                        jpaPackage.setRepository(jpaRepo);
                        mgr.persist(jpaPackage);
                        jpaRepo.getPackages().add(jpaPackage);
                        if(!existingPck.containsKey(pck.getId()))
                        {
                            packageVersionSources.put(pck.getId(), new ArrayList<>());
                        }
                        // Registering the package sends the next deliverable, or a later process
                        // with the same selected package, into the existing-package branch below.
                        existingPck.put(pck.getId(), jpaPackage);
                        // Sources are found by an id built from the package and process ids. An
                        // existing source is reused and gets no new attributes or data.
                        Source jpaSource = existingSourceMap.get(PackageImport.createSourceDelivId(pck.getId(), jpaProcess.getResourceId(),null));
                        if(jpaSource == null)
                        {
                            jpaSource = RepoModelPackage.INSTANCE.getModelFactory().createSource();
                            jpaSource.setCreateDateTime(date);
                            jpaSource.setCreateUser(user);
                            jpaSource.setResourceName(process.getName());
                            jpaSource.setProcess(jpaProcess);
                            jpaSource.setResourceId(PackageImport.createSourceDelivId(pck.getId(), process.getId(),null));
                            // Only sources created here are queued for setSourceData in
                            // convertRepo, each keyed to its package id.
                            createdSrc.put(jpaSource, pck.getId());
                            mgr.persist(jpaSource);
                            existingSourceMap.put(PackageImport.createSourceDelivId(pck.getId(), process.getId(),null), jpaSource);
                            for(final Value value : pck.getValue()) {
                                try {
                                    // Values without a node id have no attribute to link and are
                                    // skipped. A value whose attribute is not found is skipped by
                                    // the NoResultException catch.
                                    if(value.getNodeId()!=null) {
                                        final Attribute attribute = (Attribute)mgr.createQuery("Select attr from md_Attribute attr "
                                                + "where attr.xmlName = :xmlName AND attr.parent.id= :nodeId").setParameter("xmlName",value.getXmlName())
                                                .setParameter("nodeId",value.getNodeId()).getSingleResult();

                                        final SourceAttribute sourceAttr = RepoModelPackage.INSTANCE.getModelFactory().createSourceAttribute();
                                        sourceAttr.setAttribute(attribute);
                                        sourceAttr.setSource(jpaSource);
                                        // Password values are decrypted and then encrypted again
                                        // with AppKeyController's app key. If either step throws,
                                        // a warning is logged and the attribute is still
                                        // persisted, without a value.
                                        if((attribute.getType() != null) && (attribute.getType().equals("password"))) {
                                            String password = value.getValue();
                                            try {
                                                password=AppKeyController.decrypt(password);
                                                password = AppKeyController.encryptWithAppKey(password);
                                                sourceAttr.setValue(password);
                                            }
                                            catch (final Exception e) {
                                                this.logger.warn("unexpected",e);
                                            }
                                        }
                                        else {
                                            sourceAttr.setValue(value.getValue());
                                        }
                                        mgr.persist(sourceAttr);

                                    }

                                }
                                catch(final NoResultException e) {
                                    continue;
                                }
                            }

                        }
                        // The new source is linked to both the package and the version. Its key is
                        // recorded so that a second deliverable of this process on the same
                        // version does not link it again.
                        final PackageSource ps = RepoModelPackage.INSTANCE.getModelFactory().createPackageSource();
                        ps.setSource(jpaSource);
                        ps.setPackage_(jpaPackage);
                        jpaPackage.getSources().add(ps);
                        mgr.persist(ps);
                        final VersionSource vs = RepoModelPackage.INSTANCE.getModelFactory().createVersionSource();
                        vs.setSource(jpaSource);
                        vs.setVersion(version);
                        version.getSources().add(vs);
                        packageVersionSources.get(pck.getId()).add(computeVersionSourceKey(version.getResourceId(), jpaSource.getResourceId()));
                        mgr.persist(vs);
                        continue;

                    }
                    if(!existingPck.containsKey(pck.getId()))
                    {
                        packageVersionSources.put(pck.getId(), new ArrayList<>());
                    }
                    // For a package that is already known, each of its sources is linked to the
                    // version, except sources whose key was already linked during this call.
                    // Example: two deliverables of one process both mapped to PROD share a
                    // version, so the second finds the key recorded by the first and adds nothing.
                    for(final PackageSource source : jpaPackage.getSources()) {
                        final String key = computeVersionSourceKey(version.getResourceId(), source.getSource().getResourceId());
                        if(packageVersionSources.containsKey(pck.getId()) && packageVersionSources.get(pck.getId()).contains(key)) {
                            continue;
                        }
                        final VersionSource vs = RepoModelPackage.INSTANCE.getModelFactory().createVersionSource();
                        vs.setSource(source.getSource());
                        vs.setVersion(version);
                        version.getSources().add(vs);
                        mgr.persist(vs);
                        if(!packageVersionSources.containsKey(pck.getId()))
                        {
                            packageVersionSources.put(pck.getId(), new ArrayList<>());
                        }
                        packageVersionSources.get(pck.getId()).add(key);
                    }
                }

            }
        }
    }

    /**
     * Compute version source key.
     *
     * @param versionId
     *            the resource id of the version
     * @param sourceId
     *            the resource id of the source
     * @return the string
     */
    private String computeVersionSourceKey(final String versionId, final String sourceId) {
        // Version v1 and source s1 give the key v1/s1, which is the form migrateProcess stores and
        // checks.
        return versionId+"/"+sourceId;
    }

    /**
     * Sets the source data.
     *
     * @param source
     *            the source
     * @param repoId
     *            the repository id
     * @param pckId
     *            the package id
     * @param processId
     *            the process id
     * @param mgr
     *            the mgr
     */
    private void setSourceData(final Source source, final String repoId, final String pckId, final String processId, final EntityManager mgr) {
        // The package zip is found from the repository, process and package ids. A missing or
        // unreadable file throws, which rolls back the whole migration.
        final File file = ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesPackageZipPath(repoId, processId, pckId).toFile();
        if (file.exists())
        {
            try
            {
                // The output buffer, the zip writer and the package zip are all closed when the
                // block ends, including on failure.
                try (ByteArrayOutputStream sourceDocStream = new ByteArrayOutputStream();
                        ZipOutputStream zipStream = new ZipOutputStream(sourceDocStream);
                        ZipSecureFile zipFile = new ZipSecureFile(file);)
                {
                    boolean hasDoc = false;
                    Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

                    while (entries.hasMoreElements())
                    {
                        ZipArchiveEntry entry = entries.nextElement();
                        // Each entry whose name ends in deliv becomes its own DELIVERY SourceData.
                        // Its bytes are passed through GzipUtil.zip and marked GZIP.
                        if (entry.getName().endsWith("deliv"))
                        {
                            // Each entry's own stream is closed when the try block ends.
                            try (InputStream inputStream = zipFile.getInputStream(entry))
                            {
                                SourceData srcData = RepoModelPackage.INSTANCE.getModelFactory().createSourceData();
                                srcData.setDelivCompression("GZIP");
                                srcData.setSource(source);
                                srcData.setDataType("DELIVERY");
                                srcData.setData(GzipUtil.zip(inputStream));
                                mgr.persist(srcData);
                                srcData = null;
                            }
                        }
                        else
                        {
                            // Entries under the package's html documentation path are copied into
                            // one new in-memory zip. Directories are copied as bare entries.
                            if (entry.getName().startsWith(PackageImport.PACKAGE_DOC_PATH + "html"))
                            {
                                hasDoc = true;
                                zipStream.putNextEntry(new ZipEntry(entry.getName()));

                                if (!entry.isDirectory())
                                {
                                    try (InputStream inputStream = zipFile.getInputStream(entry))
                                    {

                                        IOUtils.copy(inputStream, zipStream);
                                    }
                                }
                                zipStream.closeEntry();
                            }
                        }
                    }
                    // The zip writer must be closed before the buffer is read, because closing
                    // writes the archive's final directory; reading the bytes earlier would give
                    // an incomplete zip.
                    zipStream.flush();
                    zipStream.close();

                    // A single DOCUMENTATION SourceData holds the whole documentation zip, and it
                    // is created only when at least one html entry was found.
                    if (hasDoc)
                    {
                        SourceData srcData = RepoModelPackage.INSTANCE.getModelFactory().createSourceData();
                        srcData.setDelivCompression("GZIP");
                        srcData.setSource(source);
                        srcData.setDataType("DOCUMENTATION");
                        srcData.setData(sourceDocStream.toByteArray());
                        mgr.persist(srcData);
                        srcData = null;
                    }

                }
            }
            catch (final IOException e)
            {
                // The file path is added to the message. Thrown as a RuntimeException, it reaches
                // convertRepo, which rolls back.
                throw new RuntimeException(file.getAbsolutePath() + ": " + e.getMessage(), e);
            }
        }
        else
        {
            throw new RuntimeException(Messages.PreferenceMigrationRepo_1 + file.getAbsolutePath());
        }
    }

    /**
     * Initialise a delivery project.
     *
     * @param mgr
     *            the mgr
     * @return the delivery project
     */
    private DeliveryProject initDeliveryProject(final EntityManager mgr)
    {
        // The name is taken directly from the text field; performApply has already checked it
        // against repoNames.
        final DeliveryProject project = RepoModelPackage.INSTANCE.getModelFactory().createDeliveryProject();
        project.setCreateDateTime(new Date());
        project.setCreateUser(Session.getInstance()
                .getUserName());
        project.setResourceName(this.deliveryProject.getText());
        // The project gets a random resource id and belongs to the same default repository whose
        // id init stored.
        project.setResourceId(EcoreUtil.generateUUID());
        project.setRepository(PreferenceMigrationPage.getDefaultRepository(mgr));
        mgr.persist(project);
        return project;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#dispose() */
    @Override
    public void dispose()
    {
        // Releases the two images created through resManager in createContents.
        this.resManager.dispose();
        super.dispose();
    }

    /**
     * Creates the buttons for button bar.
     *
     * @param parent
     *            org.eclipse.swt.widgets.Composite
     */
    @Override
    protected void contributeButtons(final Composite parent) {
        // This Apply button stands in for the standard buttons that createContents removes with
        // noDefaultAndApplyButton.
        final Button applyButton = new Button(parent, SWT.PUSH);
        applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
        final int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        final Point minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The width is the standard dialog button width or the text's own width, whichever is
        // larger.
        data.widthHint = Math.max(widthHint, minButtonSize.x);
        applyButton.setLayoutData(data);
        applyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                PreferenceMigrationRepo.this.performApply();
            }
        });
        final GridLayout layout = (GridLayout) parent.getLayout();
        // The parent grid gets one more column for the added button; without it, the button would
        // wrap onto a new row.
        layout.numColumns = layout.numColumns+1;
    }

    /* (non-Javadoc)
     * @see
     * org.eclipse.jface.dialogs.DialogPage#createContents(org.eclipse.swt.widgets
     * .Composite) */
    /**
     * Creation of the page
     */
    @Override
    protected Control createContents(final Composite parent) {
        // Hides the built-in Default and Apply buttons; contributeButtons adds the page's own
        // Apply.
        noDefaultAndApplyButton();
        // Images made through this manager are released in dispose.
        this.resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        final Image schemeImg = this.resManager.createImage(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
                "icons/full/scheme.png"));
        final Image schemeImgError = this.resManager.createImage(ExtendedImageRegistry.INSTANCE
                .getImageDescriptor(RepositoryEditorPlugin.INSTANCE.getImage("/torrimex/schemeWarning.png")));
        final Composite comp = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        GridLayoutFactory.fillDefaults().applyTo(comp);

        final Composite comboComp = new Composite(comp, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(comboComp);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(comboComp);
        final Composite txt1Comp = new Composite(comboComp, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(txt1Comp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(txt1Comp);
        final Label labelSrc = new Label(txt1Comp, SWT.NONE);
        labelSrc.setText(Messages.PreferenceMigrationRepo_2);
        this.comboViewer = new ComboViewer(txt1Comp, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.comboViewer.getControl());
        this.comboViewer.setContentProvider(ArrayContentProvider.getInstance());
        this.comboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element instanceof RepoWrapper) {
                    return ((RepoWrapper) element).getName();
                }
                return super.getText(element);
            }
        });
        // init fills repoList, and the workbench calls init before it creates the contents.
        this.comboViewer.setInput(this.repoList);
        this.comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // Set before setText, so the modify listener treats the next change as
                // programmatic and leaves hasNameSetByUser false.
                PreferenceMigrationRepo.this.isComboUpdate = true;
                final RepoWrapper repoWrapper = (RepoWrapper) ((StructuredSelection) PreferenceMigrationRepo.this.comboViewer.getSelection()).getFirstElement();
                // The repository name fills the project field only until the user has typed a
                // name.
                if(!PreferenceMigrationRepo.this.hasNameSetByUser) {
                    PreferenceMigrationRepo.this.deliveryProject.setText(repoWrapper.getName());
                }
                // The chosen file is loaded as a model resource. Its first content is the
                // DocumentRoot that holds the repository.
                final Resource resource = RepositoryResourceLoader.loadRepositoryResource(repoWrapper.getRepository());
                final DocumentRoot root = (DocumentRoot) resource.getContents().get(0);
                // MigrationUtils.generateRepositoryScheme runs on the loaded repository before its
                // presets are shown.
                MigrationUtils.generateRepositoryScheme(root.getRepository());
                PreferenceMigrationRepo.this.selectedRepository = root.getRepository();
                // The schemes of the previous choice no longer block Apply, and their targets are
                // forgotten so that only this choice's deployments are linked to the project.
                PreferenceMigrationRepo.this.errorList.clear();
                PreferenceMigrationRepo.this.depToScheme.clear();
                // The table lists the deployment spec presets of the new repository, and rendering
                // them rebuilds errorList for presets without a target.
                PreferenceMigrationRepo.this.tableViewer.setInput(root.getRepository());
                PreferenceMigrationRepo.this.tableViewer.getTable().getParent().layout(true);
                // The default-target combo gets the deployments that init loaded.
                PreferenceMigrationRepo.this.defaultTargetComboViewer.setInput(PreferenceMigrationRepo.this.newEnv);
            }
        });

        final Composite txtComboComp = new Composite(comp, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(txtComboComp);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(txtComboComp);
        final Composite txtComp = new Composite(txtComboComp, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(txtComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(txtComp);
        final Label label = new Label(txtComp, SWT.NONE);
        label.setText(Messages.PreferenceMigrationRepo_57);
        this.deliveryProject = new Text(txtComp, SWT.BORDER);
        // Warns the user when the project name already exists
        final ControlDecoration controlDecoration = new ControlDecoration(this.deliveryProject,SWT.TOP | SWT.LEFT);
        controlDecoration.setDescriptionText(Messages.PreferenceMigrationRepo_58);
        controlDecoration.hide();
        controlDecoration.setImage(FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        controlDecoration.setMarginWidth(-5);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.deliveryProject);
        this.deliveryProject.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent event) {
                // The decoration is hidden first and shown again only if the current text is an
                // existing project name, so it always reflects the latest text.
                controlDecoration.hide();

                // A change made right after a combo selection is the programmatic fill: it clears
                // isComboUpdate and is not counted. Any other change, typing included, marks the
                // name as user-set.
                if(!PreferenceMigrationRepo.this.isComboUpdate) {
                    PreferenceMigrationRepo.this.hasNameSetByUser=true;
                }else {
                    PreferenceMigrationRepo.this.isComboUpdate = false;
                }
                // The test is an exact, case-sensitive match against the names loaded by init.
                if(PreferenceMigrationRepo.this.repoNames.contains(PreferenceMigrationRepo.this.deliveryProject.getText())) {
                    controlDecoration.show();
                }
            }
        });

        final Composite stratComp = new Composite(comp, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(stratComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(stratComp);
        // The two strategies are in a fixed order, and convertRepo picks its branch by their
        // codes.
        final List<StrategyChoice> strategyOptions = new ArrayList<>();
        strategyOptions.add(new StrategyChoice(this.STRATEGY_CHOICE_FOR_EACH_VF, this.STRATEGY_CHOICE_FOR_EACH_VF_CODE));
        strategyOptions.add(new StrategyChoice(this.STRATEGY_CHOICE_FOR_EACH_SRC, this.STRATEGY_CHOICE_FOR_EACH_SRC_CODE));
        final Label strategy = new Label(stratComp, SWT.NONE);
        strategy.setText("Target Package Manager Strategy");
        this.strategyViewer = new ComboViewer(stratComp, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().applyTo(this.strategyViewer.getControl());
        this.strategyViewer.setContentProvider(ArrayContentProvider.getInstance());
        this.strategyViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                // The default LabelProvider text is toString, which StrategyChoice implements by
                // returning its label.
                return super.getText(element);
            }
        });
        this.strategyViewer.setInput(strategyOptions);
        // The first strategy is preselected, so performApply finds a StrategyChoice even if the
        // user never opens this combo.
        this.strategyViewer.setSelection(new StructuredSelection(strategyOptions.get(0)));

        final Label separator = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Composite defaultComboComp = new Composite(comp, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(defaultComboComp);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(defaultComboComp);
        final Composite defaultTargetComp = new Composite(defaultComboComp, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(defaultTargetComp);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(defaultTargetComp);
        final Label defaultTarget = new Label(defaultTargetComp, SWT.NONE);
        defaultTarget.setText(Messages.PreferenceMigrationRepo_59);
        this.defaultTargetComboViewer = new ComboViewer(defaultTargetComp, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(this.defaultTargetComboViewer.getControl());
        this.defaultTargetComboViewer.setContentProvider(ArrayContentProvider.getInstance());
        this.defaultTargetComboViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element instanceof Deployment) {
                    return ((Deployment) element).getResourceName();
                }
                return super.getText(element);
            }
        });
        final Button setDefaultTarget = new Button(defaultTargetComp, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(setDefaultTarget);
        setDefaultTarget.setText(Messages.PreferenceMigrationRepo_60);
        setDefaultTarget.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Applies the chosen deployment to every preset of the current repository,
                // overwriting targets already picked row by row.
                if(PreferenceMigrationRepo.this.defaultTargetComboViewer.getSelection()!=null
                        && PreferenceMigrationRepo.this.defaultTargetComboViewer.getSelection() instanceof StructuredSelection) {
                    final StructuredSelection element = (StructuredSelection) PreferenceMigrationRepo.this.defaultTargetComboViewer.getSelection();
                    if(element.getFirstElement() instanceof Deployment) {
                        final Deployment dep = (Deployment)element.getFirstElement();
                        // getElements(null) reads the repository stored in SchemesContentProvider,
                        // so it returns the presets the table shows.
                        for(final Object scheme : PreferenceMigrationRepo.this.contentProvider.getElements(null)){

                            if(scheme instanceof DeploymentSpecpreset) {
                                PreferenceMigrationRepo.this.depToScheme.put(((DeploymentSpecpreset) scheme).getId(),
                                        dep.getResourceName());
                            }
                        }
                        // Refreshing re-runs the label providers, which removes the now-mapped
                        // presets from errorList.
                        PreferenceMigrationRepo.this.tableViewer.refresh();
                    }
                }

            }
        });

        final Composite tableComp = new Composite(comp, SWT.BORDER);
        GridLayoutFactory.fillDefaults().applyTo(tableComp);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComp);
        final TableColumnLayout columnLayout = new TableColumnLayout();
        // TableColumnLayout sizes the columns by the weights set below, 50 each, so the two
        // columns split the width equally.
        tableComp.setLayout(columnLayout);
        this.tableViewer = new TableViewer(tableComp, SWT.V_SCROLL);
        GridDataFactory.fillDefaults().applyTo(this.tableViewer.getTable());
        this.tableViewer.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().applyTo(this.tableViewer.getTable());
        final TableViewerColumn schemeName = new TableViewerColumn(this.tableViewer, SWT.NONE);
        schemeName.getColumn().setText(Messages.PreferenceMigrationRepo_61);
        // errorList is created before the label providers that fill it; performApply reads it to
        // block the migration.
        this.errorList = new ArrayList<>();
        schemeName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                // Both columns cast rows to DeploymentSpecpreset, the element type that
                // SchemesContentProvider returns.
                return ((DeploymentSpecpreset) element).getName();
            }
            @Override
            public String getToolTipText(final Object element) {
                final DeploymentSpecpreset scheme = (DeploymentSpecpreset)element;
                // The warning tooltip shows when a preset has no target, a null target or an empty
                // target name; otherwise the default tooltip applies.
                if(!PreferenceMigrationRepo.this.depToScheme.containsKey(scheme.getId()) || PreferenceMigrationRepo.this.depToScheme.get(scheme.getId())==null || PreferenceMigrationRepo.this.depToScheme.get(scheme.getId()).isEmpty()) {

                    return Messages.PreferenceMigrationRepo_62;
                }
                else {

                    return super.getToolTipText(element);
                }

            }

            @Override
            public Image getImage(final Object element) {
                final DeploymentSpecpreset scheme = (DeploymentSpecpreset)element;
                if(!PreferenceMigrationRepo.this.depToScheme.containsKey(scheme.getId()) || PreferenceMigrationRepo.this.depToScheme.get(scheme.getId())==null || PreferenceMigrationRepo.this.depToScheme.get(scheme.getId()).isEmpty()) {
                    // Label rendering keeps errorList up to date. Apply is blocked while any
                    // visible scheme has no target; each id is listed once.
                    if (!PreferenceMigrationRepo.this.errorList.contains(scheme.getId())) {
                        PreferenceMigrationRepo.this.errorList.add(scheme.getId());
                    }
                    return schemeImgError;
                }
                else {
                    // Removing an id that is not listed changes nothing.
                    PreferenceMigrationRepo.this.errorList.remove(scheme.getId());
                    return schemeImg;
                }

            }
        });
        final TableViewerColumn envName = new TableViewerColumn(this.tableViewer, SWT.NONE);
        envName.getColumn().setText(Messages.PreferenceMigrationRepo_63);
        envName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                final DeploymentSpecpreset scheme = (DeploymentSpecpreset)element;
                // Shows the chosen target name, or an empty cell for a preset without one.
                if(PreferenceMigrationRepo.this.depToScheme.containsKey(scheme.getId())) {
                    return PreferenceMigrationRepo.this.depToScheme.get(scheme.getId());
                }
                return "";
            }

            @Override
            public Image getImage(final Object element) {
                return schemeImg;
            }

        });
        // Editing support is attached only to the target column, so the preset name column stays
        // read-only.
        this.editingSupport = new InlineComboEditingSupport(this.tableViewer);
        envName.setEditingSupport(this.editingSupport);
        columnLayout.setColumnData(schemeName.getColumn(), new ColumnWeightData(50));
        columnLayout.setColumnData(envName.getColumn(), new ColumnWeightData(50));
        this.contentProvider = new SchemesContentProvider();
        this.tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Rows come from SchemesContentProvider, which is set last and lists the presets of the
        // Repository given as input.
        this.tableViewer.setContentProvider(this.contentProvider);
        ((Composite) getControl()).layout(true);
        return null;
    }

    /**
     * Wrapper for the strategy choice.
     */
    class StrategyChoice {

        /** The label of the choice. */
        private String label;
        /** The code of the choice. */
        private Integer code;

        /**
         * Instantiates a new strategy choice.
         *
         * @param label
         *            the label
         * @param code
         *            the code
         */
        public StrategyChoice(final String label, final Integer code) {
            this.label = label;
            this.code = code;
        }

        /**
         * Gets the code.
         *
         * @return the code
         */
        public Integer getCode() {
            return this.code;
        }

        /**
         * Gets the label.
         *
         * @return the label
         */
        public String getLabel() {
            return this.label;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {

            // The label is the text shown in the strategy combo.
            return getLabel();
        }
    }
}
