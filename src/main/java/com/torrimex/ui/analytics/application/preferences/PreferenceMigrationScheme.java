/*
 * Builds a preference page that moves deployment presets from old repository files into the
 * database-backed model. The user picks an existing deployment in the combo, or types a new name,
 * then checks presets; Apply links each checked preset's configurations and runtimes to that
 * deployment, matching them by name. init() runs first: it loads the old presets into oldSchemes
 * and calls reload(), which fills newEnv, runtimeNames and confNames. createContents() then passes
 * these lists to its viewers as input. Label providers and CheckListener compare each preset's
 * names with runtimeNames and confNames, which setVisible and performApply reload, to flag names
 * with no stored match.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.zenriza.ui.common.listener.NotificationManager;
import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.old.logs.LogsOldPackage;
import com.torrimex.app.execution.old.logs.util.LogsOldResourceFactoryImpl;
import com.torrimex.app.repository.jpa.md.Conf;
import com.torrimex.app.repository.jpa.repo.Deployment;
import com.torrimex.app.repository.jpa.repo.DeploymentConf;
import com.torrimex.app.repository.jpa.repo.DeploymentRuntime;
import com.torrimex.app.repository.jpa.repo.RepoModelPackage;
import com.torrimex.app.repository.md.provider.RepositoryEditPlugin;
import com.torrimex.app.repository.repo.presentation.RepositoryEditorPlugin;
import com.torrimex.repository.DeploymentSpecpreset;
import com.torrimex.repository.DocumentRoot;
import com.torrimex.repository.RepositoryPackage;
import com.torrimex.repository.util.RepositoryResourceFactoryImpl;
import com.torrimex.ui.analytics.application.Activator;
import com.torrimex.ui.resource.ResourcePluginTorrimex;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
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
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PreferenceMigrationScheme extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Target deployment chooser with newEnv as input; typed text with no selection becomes the
     * name of a new deployment in performApply.
     */
    private ComboViewer viewer;
    /**
     * Deployments read by the last successful reload; their manager is closed afterwards, so these
     * entities are no longer managed by any open manager.
     */
    private List<Deployment> newEnv;
    /**
     * resourceName of every stored configuration. It starts empty, so until reload succeeds any
     * preset with at least one conf code counts as missing; a preset with no codes passes, since
     * containsAll of an empty list is true.
     */
    private List<String> confNames = Collections.emptyList();
    /**
     * resourceName of every stored runtime; it starts empty and works like confNames.
     */
    private List<String> runtimeNames = Collections.emptyList();
    /**
     * Check-box table over oldSchemes; performApply migrates only its checked elements.
     */
    private CheckboxTableViewer schemeViewer;
    /**
     * One wrapper per preset found in the repository files, read once in init and not reloaded
     * afterwards.
     */
    private List<OldDeploymentWrapper> oldSchemes;
    /**
     * Lists the runtime names of the highlighted preset row; the highlighted row is set by
     * selection, not by the check state.
     */
    private TableViewer detailsSchemeViewer;
    /**
     * Lists the conf codes of the highlighted preset row.
     */
    private TableViewer detailsConfViewer;
    /**
     * EMF resource set that init sets up with factories and packages for the old log and
     * repository formats.
     */
    private ResourceSetImpl resourceSet;
    private Resource logsResource;
    /**
     * Owns the images created in createContents; it is created there against the parent and
     * released in dispose.
     */
    private LocalResourceManager resManager;

    /**
     * Keeps one preset as plain data: its file, repository file name, preset name, runtime names
     * and conf codes. Because of this, the EMF resource it came from can be unloaded right after
     * reading.
     */
    public class OldDeploymentWrapper implements Comparable<OldDeploymentWrapper> {

        private File repoFile;
        private String repoName;
        private String oldDeployment;
        private List<String> runtimes;
        private List<String> confs;

        /**
         * The runtime and conf lists start empty; initConfAndRuntime fills them.
         */
        public OldDeploymentWrapper(File file, String repoName, String name) {
            this.repoFile = file;
            this.repoName = repoName;
            this.oldDeployment = name;
            this.runtimes = new ArrayList<>();
            this.confs = new ArrayList<>();
        }

        /**
         * Returns the wrapper's own list, so a caller that changes it changes the wrapper.
         */
        public List<String> getConfs() {
            return confs;
        }


        public List<String> getRuntimes() {
            return runtimes;
        }

        @Override
        public String toString() {
            // Label shown in the preset table. For example, file "sales.repository" with preset
            // "prod" gives "sales/prod"; replace removes every occurrence of ".repository", not
            // only a trailing one.
            return repoName.replace(".repository", "") + "/" + oldDeployment;
        }

        @Override
        public int compareTo(OldDeploymentWrapper o) {
            return 0;
        }

        public File getRepoFile() {
            return repoFile;
        }

        /**
         * Appends and never clears, so a second call duplicates every entry. Runtime entries that
         * are not old-format log Runtime objects are skipped, and conf codes are added as they
         * are, repeats included.
         */
        public void initConfAndRuntime(DeploymentSpecpreset scheme) {
            for (EObject runtime : scheme.getRuntime()) {
                if (runtime instanceof com.torrimex.app.execution.old.logs.Runtime) {
                    this.runtimes.add(((com.torrimex.app.execution.old.logs.Runtime) runtime).getName());
                }
            }
            for (com.torrimex.repository.Conf conf : scheme.getConf()) {
                this.confs.add(conf.getConfCode());
            }

        }
    }

    public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.scheme";

    private final transient Logger logger = LogManager.getLogger(getClass());

    /**
     * Writes everything in one transaction. If the combo has neither a selection nor text, it only
     * shows a message and writes nothing. Typed text with no selection creates and persists a new
     * deployment with a generated id under the default application. A selected deployment is
     * fetched again by its database id, because the combo holds an entity from a manager that
     * reload already closed.
     */
    @Override
    protected void performApply() {
        if (viewer.getSelection().isEmpty() && viewer.getCombo().getText().isEmpty()) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationScheme_12, Messages.PreferenceMigrationScheme_13);
        } else {
            EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
            try {
                mgr.getTransaction().begin();
                Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
                Deployment dep = null;
                if (viewer.getSelection().isEmpty() && !viewer.getCombo().getText().isEmpty()) {
                    dep = RepoModelPackage.INSTANCE.getModelFactory().createDeployment();
                    dep.setCreateDateTime(new Date());
                    dep.setCreateUser(Session.getInstance().getUserName());
                    dep.setResourceName(viewer.getCombo().getText());
                    dep.setResourceId(EcoreUtil.generateUUID());
                    dep.setApplication(app);
                    mgr.persist(dep);
                } else {
                    dep = (Deployment) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
                    dep = mgr.find(Deployment.class, dep.getDb_Id());
                }
                // Only checked rows are migrated; CheckListener keeps rows with unmatched names
                // unchecked, based on the names known when the check was made.
                for (Object selected : schemeViewer.getCheckedElements()) {
                    if (selected instanceof OldDeploymentWrapper) {

                        // An empty code list skips the lookup entirely, so no IN query runs with
                        // no values.
                        if (!((OldDeploymentWrapper) selected).getConfs().isEmpty()) {
                            Query q = mgr.createQuery("SELECT conf FROM md_Conf conf where conf.resourceName IN :confList");
                            q.setParameter("confList", ((OldDeploymentWrapper) selected).getConfs());
                            for (Object conf : q.getResultList()) {
                                // A link is created only when none exists yet for this conf and
                                // this deployment, so applying the same preset twice adds nothing
                                // the second time. Codes with no matching md_Conf row are passed
                                // over without notice.
                                if (conf instanceof Conf) {
                                    // create DepConf
                                    if (mgr.createQuery("SELECT depConf FROM repo_DeploymentConf depConf where depConf.conf =:conf AND depConf.deployment = :dep")
                                            .setParameter("conf", conf)
                                            .setParameter("dep", dep)
                                            .getResultList().isEmpty()) {
                                        DeploymentConf depConf = RepoModelPackage.INSTANCE.getModelFactory().createDeploymentConf();
                                        depConf.setConf((Conf) conf);
                                        depConf.setDeployment(dep);
                                        mgr.persist(depConf);
                                        // Adds the new link to the deployment's in-memory
                                        // collection as well as persisting it, so both sides of
                                        // the association agree within this transaction.
                                        dep.getConfiguration().add(depConf);
                                    }
                                }
                            }
                        }

                        // Same steps as for configurations, matching runtime names against
                        // logs_Runtime resource names and creating DeploymentRuntime links.
                        if (!((OldDeploymentWrapper) selected).getRuntimes().isEmpty()) {
                            Query q2 = mgr.createQuery("SELECT runtime FROM logs_Runtime runtime where runtime.resourceName IN :runtimesList");
                            q2.setParameter("runtimesList", ((OldDeploymentWrapper) selected).getRuntimes());
                            for (Object runtime : q2.getResultList()) {
                                if (runtime instanceof com.torrimex.app.execution.jpa.logs.Runtime) {
                                    // create DepRuntime
                                    if (mgr
                                            .createQuery("SELECT deRuntime FROM repo_DeploymentRuntime deRuntime where deRuntime.runtime =:runtime AND deRuntime.deployment = :dep")
                                            .setParameter("runtime", runtime)
                                            .setParameter("dep", dep)
                                            .getResultList().isEmpty()) {
                                        DeploymentRuntime depRuntime = RepoModelPackage.INSTANCE.getModelFactory().createDeploymentRuntime();
                                        depRuntime.setRuntime((com.torrimex.app.execution.jpa.logs.Runtime) runtime);
                                        depRuntime.setDeployment(dep);
                                        mgr.persist(depRuntime);
                                        dep.getRuntimes().add(depRuntime);
                                    }
                                }
                            }
                        }
                    }
                }
                // Listeners are notified only after a successful commit; if an exception is thrown
                // earlier, this and the lines after it are skipped.
                mgr.getTransaction().commit();
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationScheme_10, Messages.PreferenceMigrationScheme_11);
                NotificationManager.getInstance().notifyEERepositoryRefreshListeners(false);
                // The combo offers the stored deployments again, the one applied to chosen, so a
                // second Apply adds to it instead of making another deployment of that name.
                reload();
                // reload has just replaced newEnv with a new list, so the input is reset to show
                // the fresh entities.
                viewer.setInput(newEnv);
                // Selects by name. If several deployments share the name, indexOf finds the first;
                // if none matches, indexOf returns -1 and SWT ignores that out-of-range index.
                viewer.getCombo().select(viewer.getCombo().indexOf(dep.getResourceName()));

            } catch (Exception e) {
                // A failure is shown to the user; the finally block rolls back the open
                // transaction.
                MigrationUtils.openPopup(e);
            } finally {
                // After a commit the transaction is no longer active, so rollback runs only when
                // something failed before the commit. An open manager is closed on every path.
                if (mgr != null) {
                    if (mgr.isOpen()) {
                        if (mgr.getTransaction() != null && mgr.getTransaction().isActive()) {
                            mgr.getTransaction().rollback();
                        }
                        mgr.close();
                    }
                }
            }
        }
        // Runs in both branches, after a successful write, after a failure and after the
        // empty-input message.
        super.performApply();
    }

    @Override
    public void dispose() {
        // Frees the images made in createContents before the page itself is disposed.
        resManager.dispose();
        super.dispose();
    }

    /**
     * Contributes additional buttons to the given composite.
     * <p>
     * The parent's layout is assumed to be a <code>GridLayout</code> and the number of
     * columns in this layout is incremented. Subclasses may override.
     * </p>
     *
     * @param parent the parent composite
     */
    @Override
    protected void contributeButtons(Composite parent) {
        Button applyButton = new Button(parent, SWT.PUSH);
        applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
        // The button is as wide as the standard dialog button width or its own label, whichever is
        // larger. For example, if the label needs 40 px and the standard width converts to 75 px,
        // the hint is 75.
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        Point minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        data.widthHint = Math.max(widthHint, minButtonSize.x);
        applyButton.setLayoutData(data);
        applyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                performApply();
            }
        });
        // The Apply button added above becomes one more cell in the parent's grid; the column
        // count is raised so it stays on the same row.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
     */
    @Override
    protected Control createContents(Composite parent) {

        // Drops the page's built-in Default and Apply buttons; Apply comes from contributeButtons
        // instead.
        noDefaultAndApplyButton();
        resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        // Each kind of row gets a plain icon and a warning icon; the warning variant marks names
        // that have no stored match.
        Image schemeImg = resManager.createImage(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
                "icons/full/scheme.png"));
        Image schemeImgError = resManager
                .createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(
                        RepositoryEditorPlugin.INSTANCE.getImage("/torrimex/schemeWarning.png")));
        Image confImg = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(RepositoryEditPlugin.INSTANCE.getImage("full/Conf_16x16.png")));
        Image confImgError = resManager
                .createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(
                        RepositoryEditorPlugin.INSTANCE.getImage("/torrimex/ConfigurationWarning.gif")));
        Image runtimeImage = resManager
                .createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(RepositoryEditorPlugin.INSTANCE.getImage("torrimex/Runtime16x16.png")));
        Image runtimeImageError = resManager.createImage(AbstractUIPlugin
                .imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/RuntimeError16x16.png"));

        // COmbo Compo
        Composite comboComp = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(comboComp);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(comboComp);
        Composite txtComp = new Composite(comboComp, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(txtComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(txtComp);
        Label label = new Label(txtComp, SWT.NONE);
        label.setText(Messages.PreferenceMigrationScheme_0);
        viewer = new ComboViewer(txtComp, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(viewer.getCombo());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof Deployment) {
                    return ((Deployment) element).getResourceName();
                }
                return super.getText(element);
            }
        });
        // newEnv is set by init, which the workbench calls before createContents.
        viewer.setInput(newEnv);

        Composite comp = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(comp);

        Group groupScheme = new Group(comp, SWT.NONE);
        groupScheme.setText(Messages.PreferenceMigrationScheme_23);
        GridLayoutFactory.fillDefaults().applyTo(groupScheme);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(groupScheme);

        Composite schemeComposite = new Composite(groupScheme, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(schemeComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(schemeComposite);
        TableColumnLayout schemeColumnLayout = new TableColumnLayout();
        schemeComposite.setLayout(schemeColumnLayout);

        Table table = new Table(schemeComposite, SWT.CHECK);
        GridDataFactory.fillDefaults().applyTo(table);
        schemeViewer = new CheckboxTableViewer(table);
        TableViewerColumn name = new TableViewerColumn(schemeViewer, SWT.NONE);
        name.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                OldDeploymentWrapper dep = (OldDeploymentWrapper) element;
                return dep.toString();
            }

            @Override
            public Image getImage(Object element) {
                OldDeploymentWrapper dep = (OldDeploymentWrapper) element;
                // Plain icon only when every runtime and conf of the preset is known. For example,
                // runtimes [A] and confs [X, Y] against runtimeNames [A] and confNames [X] give
                // the warning icon because Y is missing.
                if (runtimeNames.containsAll(dep.getRuntimes()) && confNames.containsAll(dep.getConfs())) {
                    return schemeImg;
                }
                return schemeImgError;
            }
        });
        schemeColumnLayout.setColumnData(name.getColumn(), new ColumnWeightData(100));
        schemeViewer.setContentProvider(ArrayContentProvider.getInstance());
        // oldSchemes is already filled by init.
        schemeViewer.setInput(oldSchemes);
        schemeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first row of the selection feeds the detail tables. If the selection is
                // cleared, dep is null and the tables keep their previous contents.
                OldDeploymentWrapper dep = (OldDeploymentWrapper) ((IStructuredSelection) event.getSelection()).getFirstElement();
                if (dep != null) {
                    detailsSchemeViewer.setInput(dep.getRuntimes());
                    detailsConfViewer.setInput(dep.getConfs());
                }

            }
        });
        // Blocks checking presets that cannot be migrated completely.
        schemeViewer.addCheckStateListener(new CheckListener());

        Group group = new Group(comp, SWT.NONE);
        group.setText(Messages.PreferenceMigrationScheme_24);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(group);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(group);

        Composite detailsComposite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(detailsComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsComposite);
        TableColumnLayout detailsColumnLayout = new TableColumnLayout();
        detailsComposite.setLayout(detailsColumnLayout);
        // Despite its name, this viewer lists the highlighted preset's runtime names.
        detailsSchemeViewer = new TableViewer(detailsComposite, SWT.NONE);
        detailsSchemeViewer.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().applyTo(detailsSchemeViewer.getTable());
        TableViewerColumn runtimeName = new TableViewerColumn(detailsSchemeViewer, SWT.NONE);
        runtimeName.getColumn().setText(Messages.PreferenceMigrationScheme_25);
        runtimeName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element.toString();
            }

            @Override
            public Image getImage(Object element) {
                // Elements are the runtime name strings, looked up directly in runtimeNames.
                if (!runtimeNames.contains(element)) {
                    return runtimeImageError;
                }
                return runtimeImage;
            }
        });
        detailsColumnLayout.setColumnData(runtimeName.getColumn(), new ColumnWeightData(100));
        detailsSchemeViewer.setContentProvider(new ArrayContentProvider());


        Composite detailsConfComposite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(detailsConfComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsConfComposite);
        TableColumnLayout detailsConfColumnLayout = new TableColumnLayout();
        detailsConfComposite.setLayout(detailsConfColumnLayout);
        detailsConfViewer = new TableViewer(detailsConfComposite, SWT.V_SCROLL);
        detailsConfViewer.getTable().setHeaderVisible(true);
        GridDataFactory.fillDefaults().applyTo(detailsConfViewer.getTable());
        TableViewerColumn confName = new TableViewerColumn(detailsConfViewer, SWT.NONE);
        confName.getColumn().setText(Messages.PreferenceMigrationScheme_26);
        confName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element.toString();
            }

            @Override
            public Image getImage(Object element) {
                // Elements are conf codes, matched against the stored configuration resource
                // names.
                if (!confNames.contains(element)) {
                    return confImgError;
                }
                return confImg;
            }
        });
        detailsConfColumnLayout.setColumnData(confName.getColumn(), new ColumnWeightData(100));
        detailsConfViewer.setContentProvider(new ArrayContentProvider());

        return null;
    }

    /**
     * Reverts a check on any preset with an unmatched runtime or conf name. For example, runtimes
     * [A] against runtimeNames [B] leaves the row unchecked. Unchecking passes through too, and
     * setting false again changes nothing.
     */
    private class CheckListener implements ICheckStateListener {



        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            OldDeploymentWrapper dep = (OldDeploymentWrapper) event.getElement();
            if (!runtimeNames.containsAll(dep.getRuntimes()) || !confNames.containsAll(dep.getConfs())) {
                schemeViewer.setChecked(event.getElement(), false);
            }
        }
    }

    /**
     * Sets up the resource set, loads the old presets, then reads the database names. The "logs"
     * factory and package are registered before the logs resource is created, so that resource is
     * built by the old log factory chosen by its extension.
     */
    private void init() {
        resourceSet = new ResourceSetImpl();

        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("logs", new LogsOldResourceFactoryImpl());
        resourceSet.getPackageRegistry().put(LogsOldPackage.eNS_URI, LogsOldPackage.eINSTANCE);
        logsResource = resourceSet.createResource(URI.createURI("file:///" + ResourcePluginTorrimex.getDefault().getTorrimexPath("torrimex.logs")));
        try {
            logsResource.load(Collections.EMPTY_MAP);
        } catch (IOException e) {
            // load failures are ignored
        }

        // "*" is EMF's fallback entry, used for any extension without its own factory; the "logs"
        // entry keeps precedence for .logs files.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new RepositoryResourceFactoryImpl());
        resourceSet.getPackageRegistry().put(RepositoryPackage.eNS_URI, RepositoryPackage.eINSTANCE);

        // Presets are read once here; later reloads refresh only the database lists.
        oldSchemes = loadOldDeployment();
        reload();

    }

    /**
     * Replaces newEnv, runtimeNames and confNames with fresh query results. If a query throws, the
     * failure is logged, and that field and every field assigned after it keep their previous
     * values. Once the manager closes, the returned deployments are no longer managed, which is
     * why performApply fetches them again.
     */
    private void reload() {
        EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
        try {
            // The transaction is opened only for reading and is rolled back before the manager is
            // closed.
            mgr.getTransaction().begin();
            newEnv = mgr.createQuery("SELECT e FROM repo_Deployment e").getResultList();

            runtimeNames = mgr.createQuery("SELECT e.resourceName FROM logs_Runtime e").getResultList();
            confNames = mgr.createQuery("SELECT e.resourceName FROM md_Conf e").getResultList();

        } catch (Exception e) {
            logger.warn("unexpected", e);
        } finally {
            if (mgr != null) {
                if (mgr.isOpen()) {
                    if (mgr.getTransaction().isActive()) {
                        mgr.getTransaction().rollback();
                    }
                    mgr.close();
                }
            }
        }
        return;
    }

    /**
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench) {
        // The workbench calls this before createContents, so the lists the viewers use as input
        // are ready.
        init();
    }


    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Names are reloaded each time the page is shown, so runtimes or configurations
            // created elsewhere are seen. The combo input is not reset here; Apply resets it.
            reload();
            // Refreshing runs the detail label providers again, so their icons follow the reloaded
            // names.
            detailsSchemeViewer.refresh();
            detailsConfViewer.refresh();
        }
        super.setVisible(visible);
    }


    /**
     * Scans only the top level of the repositories folder, not subfolders. Any file whose name
     * ends in "repository" is read, for example "sales.repository". A missing folder gives an
     * empty list, and each preset of each readable file becomes one wrapper.
     */
    private List<OldDeploymentWrapper> loadOldDeployment() {
        List<OldDeploymentWrapper> result = new ArrayList<>();
        if (ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().exists()) {
            for (File file : ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().listFiles()) {
                if (file.getName().endsWith("repository")) {
                    Resource resource;
                    DocumentRoot root;
                    try {
                        resource = RepositoryResourceLoader.loadRepositoryResource(file);
                        // Expects the first root object of the file to be a DocumentRoot; a file
                        // that cannot be read as one is left out, not the page.
                        root = (DocumentRoot) resource.getContents().get(0);
                    } catch (RuntimeException e) {
                        logger.warn("unexpected", e);
                        continue;
                    }

                    // Called on the repository before its presets are read.
                    MigrationUtils.generateRepositoryScheme(root.getRepository());

                    // Each preset is copied into a wrapper with its file, the file name and the
                    // preset name; initConfAndRuntime then copies its runtime and conf names.
                    for (DeploymentSpecpreset scheme : root.getRepository().getDeploymentSpecpreset()) {
                        OldDeploymentWrapper depWrapper = new OldDeploymentWrapper(file, file.getName(), scheme.getName());
                        depWrapper.initConfAndRuntime(scheme);
                        result.add(depWrapper);
                    }

                    // The wrappers keep only the File and plain strings, so the loaded model is no
                    // longer needed once its presets are copied.
                    resource.unload();
                }

            }
            return result;
        }
        return result;

    }
}
