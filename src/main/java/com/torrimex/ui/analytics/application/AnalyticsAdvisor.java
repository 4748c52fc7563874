/*
 * Runs the workbench of a RAP web application and shapes its windows. Application.start builds an
 * AnalyticsAdvisor, runs AnalyticsSetup and starts the workbench only if setup succeeds. The
 * advisor opens SessionPerspective first, turns on save and restore, and gives each window a
 * WindowAdvisor, which creates a WindowActionBarAdvisor for the menus and toolbar. Once a window
 * exists, a part listener switches among the session, default and error perspectives as parts are
 * activated. After startup the HTTP session timeout follows the shared Session's timeout setting,
 * and the Session is cleaned when the UI session is destroyed.
 */
package com.torrimex.ui.analytics.application;

import com.zenriza.ui.common.messages.AnalyticsMessages;
import com.torrimex.app.execution.logs.Log;
import com.torrimex.ui.analytics.application.preferences.PreferencePageComparator;
import com.torrimex.ui.analytics.command.LogsMigrationAction;
import com.torrimex.ui.analytics.command.OpenLogsEditor;
import com.torrimex.ui.analytics.view.LogView;
import com.torrimex.ui.criteria.editor.view.InformationView;
import com.torrimex.ui.criteria.editor.view.StatisticView;
import com.torrimex.ui.criteria.editor.view.VariableView;
import com.torrimex.ui.session.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.ui.action.WorkbenchWindowActionDelegate;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.emf.edit.ui.util.EditUIUtil;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.UISessionEvent;
import org.eclipse.rap.rwt.service.UISessionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.ShowViewMenu;
import org.eclipse.ui.model.ContributionComparator;

public final class AnalyticsAdvisor extends WorkbenchAdvisor {

    /**
     * The nested classes log caught workbench and browser exceptions here at warn level.
     */
    static final Logger logger = LogManager.getLogger(AnalyticsAdvisor.class);

    static ImageDescriptor adminIconDesc = null;
    static {
        // Built once when the class loads. Any exception, including a bad URL, is only logged, so
        // loading the class does not fail on it and the descriptor then stays null.
        try {
            adminIconDesc =
                          ImageDescriptor.createFromURL(new URL(
                                                                "platform:plugin/com.zenriza.ui.execution.logs.editor/icons/full/obj16/parameters.png"));
        } catch (Exception ex) {
            logger.warn("unexpected", ex);
        }

    }

    /**
     * One comparator per advisor instance, returned for every "preference" lookup so that all
     * preference pages are ordered by the same comparator.
     */
    private PreferencePageComparator preferenceComparator = new PreferencePageComparator();

    @Override
    public ContributionComparator getComparatorFor(String contributionType) {
        // This is an exact, case-sensitive match; any other contribution type gets the
        // superclass's default comparator.
        if (contributionType.equals("preference")) {
            return preferenceComparator;
        }
        return super.getComparatorFor(contributionType);
    }

    /**
     * Registered as the application entry point. start owns the Display it creates and disposes it
     * after the workbench ends or after a failed setup.
     */
    public static class Application
        implements IApplication {

        @Override
        public Object start(IApplicationContext context) throws Exception {

            WorkbenchAdvisor workbenchAdvisor = new AnalyticsAdvisor();
            Display display = PlatformUI.createDisplay();

            AnalyticsSetup setup = new AnalyticsSetup();

            // The workbench runs only when setup reports success. On false the method falls
            // through, disposes the display and still returns EXIT_OK.
            if (setup.setup(display)) {
                try {
                    // Blocks until the workbench closes. A restart request maps to EXIT_RESTART;
                    // any other code, including a normal exit, maps to EXIT_OK.
                    int returnCode = PlatformUI.createAndRunWorkbench(display,
                                                                      workbenchAdvisor);
                    if (returnCode == PlatformUI.RETURN_RESTART) {
                        return IApplication.EXIT_RESTART;
                    } else {
                        return IApplication.EXIT_OK;
                    }
                } finally {
                    // The finally disposes the display even when the workbench throws, so the
                    // dispose below is reached only when setup failed.
                    display.dispose();
                }
            }

            display.dispose();
            return IApplication.EXIT_OK;

        }

        @Override
        public void stop() {
        }
    }

    /**
     * The session Perspective
     *
     */
    public static class SessionPerspective implements IPerspectiveFactory {

        public static final String ID_PERSPECTIVE = "com.torrimex.ui.analytics.SessionPerspective"; //$NON-NLS-1$

        /**
         * Folders are placed relative to parts that already exist, so order matters: "right" must
         * be created before "btmRight" refers to it, and "left" before the log folder. View ids
         * here are the views' fully qualified class names, so renaming a view class changes its
         * id. Every view added in this layout is made non-closeable.
         */
        @Override
        public void createInitialLayout(IPageLayout layout) {

            layout.setEditorAreaVisible(true);

            layout.addPerspectiveShortcut(ID_PERSPECTIVE);

            // For a LEFT split the new folder takes the given share of the reference part: 0.25
            // gives the navigator a quarter of the width and leaves three quarters to the editor
            // area.
            IFolderLayout left = layout.createFolder("left", //$NON-NLS-1$
                                                     IPageLayout.LEFT,
                                                     (float) 0.25,
                                                     layout.getEditorArea());

            left.addView("com.torrimex.ui.navigator.CommonNavigator");//$NON-NLS-1$

            layout.getViewLayout("com.torrimex.ui.navigator.CommonNavigator").setCloseable(false); //$NON-NLS-1$

            // For a RIGHT split the ratio stays with the left-hand part, here the editor area. Of
            // the 75 percent left after the navigator, the editor keeps 0.43 (about 32 percent of
            // the window) and this folder takes the rest (about 43 percent).
            IFolderLayout right = layout.createFolder("right", //$NON-NLS-1$
                                                      IPageLayout.RIGHT,
                                                      (float) 0.43,
                                                      layout.getEditorArea());

            right.addView(InformationView.class.getName());

            layout.getViewLayout(InformationView.class.getName()).setCloseable(false);

            // Splits the "right" folder vertically: the information view keeps the top 60 percent
            // and this folder gets the lower 40 percent, with the statistic and variable views
            // stacked as tabs.
            IFolderLayout btmRight = layout.createFolder("btmRight", //$NON-NLS-1$
                                                         IPageLayout.BOTTOM,
                                                         (float) 0.6,
                                                         "right");

            btmRight.addView(StatisticView.class.getName());

            layout.getViewLayout(StatisticView.class.getName()).setCloseable(false);

            btmRight.addView(VariableView.class.getName());

            layout.getViewLayout(VariableView.class.getName()).setCloseable(false);

            // Placed below the navigator, which keeps the top 70 percent of the left column; the
            // log view gets the bottom 30 percent.
            IFolderLayout bottomLeft = layout.createFolder("LogViewFolderLayout", //$NON-NLS-1$
                                                           IPageLayout.BOTTOM,
                                                           (float) 0.70,
                                                           "left");

            bottomLeft.addView(LogView.class.getName());

            layout.getViewLayout(LogView.class.getName()).setCloseable(false);

        }
    }

    /**
     * The default Perspective
     *
     */
    public static class DefaultPerspective implements IPerspectiveFactory {

        public static final String ID_PERSPECTIVE = "com.torrimex.ui.analytics.DefaultPerspective"; //$NON-NLS-1$

        @Override
        public void createInitialLayout(IPageLayout layout) {

            PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(""); //$NON-NLS-1$

            layout.setEditorAreaVisible(true);

            layout.addPerspectiveShortcut(ID_PERSPECTIVE);

            // The navigator column is narrower than in the session layout: 0.18 of the width goes
            // to the navigator and the rest to the editor area.
            IFolderLayout left = layout.createFolder("left", //$NON-NLS-1$
                                                     IPageLayout.LEFT,
                                                     (float) 0.18,
                                                     layout.getEditorArea());

            left.addView("com.torrimex.ui.navigator.CommonNavigator");//$NON-NLS-1$

            layout.getViewLayout("com.torrimex.ui.navigator.CommonNavigator").setCloseable(false); //$NON-NLS-1$

            // The log view takes the bottom 20 percent of the left column.
            IFolderLayout bottomLeft = layout.createFolder("bottomLeft", //$NON-NLS-1$
                                                           IPageLayout.BOTTOM,
                                                           (float) 0.80,
                                                           "left");

            bottomLeft.addView(LogView.class.getName());

            layout.getViewLayout(LogView.class.getName()).setCloseable(false);
            layout.setEditorAreaVisible(true);

        }
    }

    public static class ErrorPerspective implements IPerspectiveFactory {

        public static final String ID_PERSPECTIVE = "com.torrimex.ui.analytics.ErrorPerspective"; //$NON-NLS-1$

        @Override
        public void createInitialLayout(IPageLayout layout) {

            PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(""); //$NON-NLS-1$

            // No editor area is shown; the navigator and the runtime log view are the two views
            // this layout adds.
            layout.setEditorAreaVisible(false);

            layout.addPerspectiveShortcut(ID_PERSPECTIVE);

            IFolderLayout left = layout.createFolder("left", //$NON-NLS-1$
                                                     IPageLayout.LEFT,
                                                     (float) 0.25,
                                                     layout.getEditorArea());

            left.addView("com.torrimex.ui.navigator.CommonNavigator");//$NON-NLS-1$

            layout.getViewLayout("com.torrimex.ui.navigator.CommonNavigator").setCloseable(false); //$NON-NLS-1$

            // The folder id comes from a localized message. It sits right of the hidden editor
            // area at ratio 0.70, so the left-hand side keeps 70 percent of that space and the log
            // view gets 30 percent.
            IFolderLayout right = layout.createFolder(Messages.get().AnalyticsAdvisor_15,
                                                      IPageLayout.RIGHT,
                                                      (float) 0.70,
                                                      layout.getEditorArea());

            right.addView("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
        }
    }

    /**
     * A custom WorkbenchWindowAdvisor class. The window is opened maximized.
     *
     */
    public static class WindowAdvisor
        extends WorkbenchWindowAdvisor {

        /**
         * Constructor.
         */
        public WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
            super(configurer);
        }

        @Override
        public void preWindowOpen() {
            IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
            // NO_TRIM drops the shell's title bar and border, so together with setMaximized in
            // postWindowCreate the window has no frame of its own. The menu bar, cool bar, status
            // line and progress indicator are still shown.
            getWindowConfigurer().setShellStyle(SWT.NO_TRIM);
            getWindowConfigurer().setShowMenuBar(true);
            // With no perspective bar, users get no perspective switcher; the part listener added
            // in postWindowCreate changes perspectives instead.
            configurer.setShowPerspectiveBar(false);
            configurer.setShowCoolBar(true);
            configurer.setShowStatusLine(true);

            configurer.setTitle(""); //$NON-NLS-1$

            configurer.setShowProgressIndicator(true);
        }

        @Override
        public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
            return new WindowActionBarAdvisor(configurer);
        }

        @Override
        public void postWindowCreate() {
            Shell shell = this.getWindowConfigurer().getWindow().getShell();
            // Maximizing happens here because the shell exists only once the window is created,
            // which is after preWindowOpen has run.
            shell.setMaximized(true);

            // The listener is attached only to the page that is active when the window is created.
            this.getWindowConfigurer().getWindow().getActivePage().addPartListener(new IPartListener() {

                @Override
                public void partOpened(IWorkbenchPart part) {
                }

                @Override
                public void partDeactivated(IWorkbenchPart part) {
                }

                @Override
                public void partClosed(IWorkbenchPart part) {
                }

                @Override
                public void partBroughtToTop(IWorkbenchPart part) {
                }

                // Switch to the perspective matching the activated part
                @Override
                public void partActivated(IWorkbenchPart part) {
                    // The part is matched by implementation class name rather than by view id.
                    // Activating that log view shows ErrorPerspective in the part's own window.
                    if (part.getClass().getName().equals("org.eclipse.ui.internal.views.log.LogView")) { //$NON-NLS-1$
                        try {
                            part.getSite().getWorkbenchWindow().getWorkbench().showPerspective(ErrorPerspective.ID_PERSPECTIVE,
                                                                                               part.getSite().getWorkbenchWindow());
                        } catch (WorkbenchException e) {
                            logger.warn("unexpected", e); //$NON-NLS-1$
                        }
                    }
                    // Any activated editor switches the perspective: the three listed editor ids
                    // open SessionPerspective, and an editor with any other id moves the window to
                    // DefaultPerspective. Views other than the log view leave the perspective
                    // unchanged. A failed switch is only logged.
                    if (part instanceof IEditorPart) {
                        String editorId = ((IEditorPart) part).getEditorSite().getId();

                        try {
                            if (editorId.equals("com.torrimex.app.session.criteria.presentation.CriteriaEditorID") || //$NON-NLS-1$
                                editorId.equals("com.torrimex.ui.criteria.sessionRuntime.DeliveryFormEditor") || //$NON-NLS-1$
                                editorId.equals("com.torrimex.app.session.criteria.presentation.ActionRuntimeFormEditor")) { //$NON-NLS-1$
                                ((IEditorPart) part).getEditorSite().getWorkbenchWindow().getWorkbench().showPerspective(SessionPerspective.ID_PERSPECTIVE,
                                                                                                                         ((IEditorPart) part).getEditorSite().getWorkbenchWindow());
                            } else {
                                ((IEditorPart) part).getEditorSite().getWorkbenchWindow().getWorkbench().showPerspective(DefaultPerspective.ID_PERSPECTIVE,
                                                                                                                         ((IEditorPart) part).getEditorSite().getWorkbenchWindow());
                            }
                        } catch (WorkbenchException e) {
                            logger.warn("unexpected", e); //$NON-NLS-1$
                        }
                    }
                }
            });
        }
    }

    /**
     * Actions bar configurator for the main window of the workbench window.
     */
    public static class WindowActionBarAdvisor
        extends ActionBarAdvisor {

        Action profilSelectionAction;
        private ActionFactory.IWorkbenchAction save;
        private ActionFactory.IWorkbenchAction saveAs;
        private ActionFactory.IWorkbenchAction undo;
        private ActionFactory.IWorkbenchAction redo;
        private LogsMigrationAction logsMigrationAction;
        private OpenLogsEditor openLogsEditor;

        /**
         * Constructor.
         */
        public WindowActionBarAdvisor(IActionBarConfigurer configurer) {
            super(configurer);
        }

        private Session.ProfilListener profilListener = new Session.ProfilListener() {

            // Resolves labels and icons through the EMF item providers in the global adapter
            // factory registry, so the icon follows the selected log's model type.
            private final ILabelProvider labelProvider = new AdapterFactoryLabelProvider(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE));

            @Override
            public void handleProfilChanged(List<Log> logs, List<com.torrimex.app.execution.logs.Runtime> oldRuntimes,
                                            List<com.torrimex.app.execution.logs.Runtime> newRuntimes, Log selectedLog) {

                // Shows the selected log's resource name and icon on the action.
                profilSelectionAction.setText(selectedLog.getResourceName());

                profilSelectionAction.setImageDescriptor(ExtendedImageRegistry.INSTANCE.getImageDescriptor(labelProvider.getImage(selectedLog)));
            }
        };

        @Override
        public void dispose() {
            Session.getInstance().removeProfilListener(profilListener);
            super.dispose();
        }

        @Override
        protected void makeActions(final IWorkbenchWindow window) {

            // register hands each action to the configurer for key bindings and to the advisor for
            // disposal when the window closes. The four workbench actions kept in fields are later
            // placed on the cool bar.
            save = ActionFactory.SAVE.create(window);
            register(save);
            save.setText(" "); //$NON-NLS-1$

            saveAs = ActionFactory.SAVE_AS.create(window);
            register(saveAs);
            saveAs.setText(" "); //$NON-NLS-1$

            undo = ActionFactory.UNDO.create(window);
            register(undo);
            undo.setText(" "); //$NON-NLS-1$

            redo = ActionFactory.REDO.create(window);
            register(redo);
            redo.setText(" "); //$NON-NLS-1$

            logsMigrationAction = new LogsMigrationAction();
            // The id is set before register, which requires an action id.
            logsMigrationAction.setId("com.torrimex.ui.analytics.command.logsMigration"); //$NON-NLS-1$
            register(logsMigrationAction);
            openLogsEditor = new OpenLogsEditor(window, "Open Logs Editor", null, "Logs"); //$NON-NLS-1$ //$NON-NLS-2$
            register(openLogsEditor);

        }

        @Override
        protected void fillCoolBar(ICoolBarManager coolBar) {

            // Builds one flat toolbar with id "main" in the cool bar. It reuses the action
            // instances from makeActions, which the superclass fill sequence runs before the fill
            // methods unless only proxies are being filled.
            IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
            coolBar.add(new ToolBarContributionItem(toolbar, "main")); //$NON-NLS-1$
            toolbar.add(save);
            toolbar.add(saveAs);
            toolbar.add(undo);
            toolbar.add(redo);
        }

        @Override
        public void fillActionBars(int flags) {
            // Keeps the superclass order: makeActions first (except for proxy fills), then the
            // menu bar, cool bar and status line as the flags select.
            super.fillActionBars(flags);
        }

        @Override
        protected void fillMenuBar(IMenuManager menuBar) {
            IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
            // Menus are added left to right in this order: File, Edit, Window, Help.
            menuBar.add(createFileMenu(window));
            menuBar.add(createEditMenu(window));
            menuBar.add(createWindowMenu(window));
            menuBar.add(createHelpMenu(window));
        }

        /**
         * Builds the File menu.
         */
        protected IMenuManager createFileMenu(IWorkbenchWindow window) {
            IMenuManager menu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE); //$NON-NLS-1$
            // The group markers FILE_START, MB_ADDITIONS and FILE_END are named insertion points
            // for contributions from elsewhere.
            menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
            menu.add(new Separator());

            menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            menu.add(logsMigrationAction);
            menu.add(openLogsEditor);
            menu.add(new Separator());

            addToMenuAndRegister(menu,
                                 ActionFactory.CLOSE.create(window));
            addToMenuAndRegister(menu,
                                 ActionFactory.CLOSE_ALL.create(window));

            menu.add(new Separator());
            // These Save and Save As actions are new instances, distinct from the toolbar's
            // fields; each is added to the menu and registered as a global action.
            addToMenuAndRegister(menu,
                                 ActionFactory.SAVE.create(window));
            addToMenuAndRegister(menu,
                                 ActionFactory.SAVE_AS.create(window));
            addToMenuAndRegister(menu,
                                 ActionFactory.SAVE_ALL.create(window));

            menu.add(new Separator());
            addToMenuAndRegister(menu,
                                 ActionFactory.QUIT.create(window));
            menu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
            return menu;
        }

        protected IMenuManager createEditMenu(IWorkbenchWindow window) {
            // The menu is left empty but keeps the standard edit id, so contributions aimed at
            // that id have a menu to land in.
            IMenuManager menu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
            return menu;
        }

        protected IMenuManager createWindowMenu(IWorkbenchWindow window) {
            IMenuManager menu = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW); //$NON-NLS-1$
            addToMenuAndRegister(menu,
                                 ActionFactory.OPEN_NEW_WINDOW.create(window));
            menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            return menu;
        }

        protected IMenuManager createHelpMenu(IWorkbenchWindow window) {
            // This menu holds only group markers, so any entries must come from contributions to
            // these groups.
            IMenuManager menu = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP); //$NON-NLS-1$
            menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
            menu.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));
            menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
            return menu;
        }

        /**
         * Add to menu and register.
         *
         * @param menuManager
         * @param action
         */
        protected void addToMenuAndRegister(IMenuManager menuManager, IAction action) {
            // registerGlobalAction keys the action by its id so that parts can supply their own
            // handlers. ActionFactory actions arrive with their ids already set.
            menuManager.add(action);
            getActionBarConfigurer().registerGlobalAction(action);
        }
    }

    public static class AboutAction extends WorkbenchWindowActionDelegate {

        @Override
        public void run(IAction action) {
            // Falls back to a localized default text when no version is available. The version
            // text is the dialog's entire message.
            String version = AnalyticsMessages.getAnalyticsVersion();

            if (version == null) {
                version = Messages.get().AnalyticsAdvisor_0;
            }

            MessageDialog.openInformation(getWindow().getShell(),
                                          "", //$NON-NLS-1$
                                          "" + version); //$NON-NLS-1$
        }
    }

    public static class OpenHelpAction extends WorkbenchWindowActionDelegate {

        @Override
        public void run(IAction action) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchBrowserSupport browserSupport = workbench.getBrowserSupport();
            try {
                // Uses a fixed browser id so the browser support can reuse the same help browser
                // instance. Only PartInitException is caught; an IllegalArgumentException from
                // getUrl propagates.
                IWebBrowser browser = browserSupport.createBrowser("helpBrowser"); //$NON-NLS-1$
                browser.openURL(getUrl());
            } catch (PartInitException e) {
                logger.warn("unexpected", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Builds the help index address on the server that served the current RWT request. Host and
     * port come from that request. The context path gets a trailing slash, or becomes "/" when it
     * is null or empty. For example, port 8080 and context "/app" give ":8080/app/index.jsp" after
     * the host name.
     */
    private static URL getUrl() {

        String helpURL = "http://{0}:{1}{2}index.jsp"; //$NON-NLS-1$
        String ctx = "/"; //$NON-NLS-1$
        if (RWT.getRequest().getContextPath() != null && !RWT.getRequest().getContextPath().isEmpty()) {
            ctx = RWT.getRequest().getContextPath() + "/"; //$NON-NLS-1$
        }

        // The port is passed as a string because MessageFormat formats an Integer with grouping in
        // many locales, which would turn 8080 into "8,080".
        Object[] param = new Object[] {
                                       RWT.getRequest().getServerName(), String.valueOf(RWT.getRequest().getServerPort()), ctx
        };
        try {
            return new URL(MessageFormat.format(helpURL, param));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(Messages.get().AnalyticsAdvisor_32);
        }
    }

    /**
     * Opens uri in the active page of the active window, using the editor EMF chooses as the
     * default for that uri. Returns false, after showing an error dialog, when no editor is
     * registered or the editor fails to open. Returns true once page.openEditor returns.
     */
    public static boolean openEditor(IWorkbench workbench, URI uri, String title) {

        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();

        IWorkbenchPage page = workbenchWindow.getActivePage();

        IEditorDescriptor editorDescriptor = EditUIUtil.getDefaultEditor(uri, null);

        if (editorDescriptor == null) {

            MessageDialog.openError(workbenchWindow.getShell(),
                                    "Error", "There is no editor registered for the file \"" + uri.lastSegment() + "\"");
            return false;

        } else {

            try {

                // The title becomes the editor input's name; the two-argument overload passes
                // null.
                page.openEditor(new URIEditorInput(uri, title), editorDescriptor.getId());
                return true;

            } catch (PartInitException exception) {

                MessageDialog.openError(workbenchWindow.getShell(),
                                        "Open Editor",
                                        exception.getMessage());
                return false;

            }

        }
    }

    public static boolean openEditor(IWorkbench workbench, URI uri) {
        return openEditor(workbench, uri, null);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        // A new window first opens with SessionPerspective. With save and restore enabled, a
        // window layout saved in an earlier run can be used instead.
        return SessionPerspective.ID_PERSPECTIVE;
    }

    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Saves the workbench state on exit and restores it at the next start.
        configurer.setSaveAndRestore(true);

    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new WindowAdvisor(configurer);
    }

    /**
     * Both constructors bind to the window that is active at construction time; the no-argument
     * constructor uses a fixed contribution id.
     */
    public static class MyShowViewContributionItem extends ShowViewMenu {

        public MyShowViewContributionItem() {
            this("com.zenriza.ui.myshowview"); //$NON-NLS-1$
        }

        public MyShowViewContributionItem(String id) {
            super(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), id);

        }
    }

    class SessionState {
        long lastaccess;

        boolean sessionCleaned;

        String id;

    }

    @Override
    public void preStartup() {
        super.preStartup();
    }

    @Override
    public void postStartup() {
        super.postStartup();
        // Keeps the HTTP session's idle timeout in step with later changes to the Session timeout;
        // for example, a new value of 30 becomes 1800 seconds.
        final Session.TimeOutListener timeOutListener = new Session.TimeOutListener() {

            @Override
            public void handleTimeOutChanged(int newTimeOut) {
                // The timeout is in minutes, the HTTP session expects seconds
                RWT.getUISession().getHttpSession().setMaxInactiveInterval(newTimeOut * 60);

            }
        };
        // The current value is applied once at startup only if one has been configured; otherwise
        // the container's timeout stays in effect.
        if (Session.getInstance().isHttpSessionTimeOutSet()) {
            // The configured timeout is in minutes, the HTTP session expects seconds
            RWT.getUISession().getHttpSession().setMaxInactiveInterval(Session.getInstance().getHttpSessionTimeOut() * 60);
        }
        // When the UI session is destroyed, the Session is cleaned and the timeout listener is
        // detached, so the shared Session stops calling back into a UI session that is gone.
        RWT.getUISession().addUISessionListener(new UISessionListener() {
            @Override
            public void beforeDestroy(UISessionEvent event) {
                Session.getInstance().cleanSession();
                Session.getInstance().removeTimeOutListener(timeOutListener);
            }
        });
        // Registered after the destroy hook, which captures this same final listener instance in
        // order to remove it later.
        Session.getInstance().addTimeOutListener(timeOutListener);

        Session.getInstance().refreshActivities();
    }

    @Override
    public boolean preShutdown() {

        // Guards against a missing workbench or window. With a window present, the runtime log
        // view is hidden on its active page if it is open there. Returning the superclass result
        // still lets the superclass veto shutdown.
        if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            String viewId = "org.eclipse.pde.runtime.LogView";
            IViewReference ref = page.findViewReference(viewId);
            if (ref != null) {
                page.hideView(ref);
            }
        }

        return super.preShutdown();
    }

}
