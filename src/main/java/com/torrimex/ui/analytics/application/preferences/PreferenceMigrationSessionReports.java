/*
 * Lets the user pick file-based session reports (files ending in "criteria") under the web app
 * home and convert them into the database-backed navigator. TreeContentProvider builds the tree
 * from the "navigator" folder as the public root and the "users" folder as the private root. Each
 * node is a FileWrapper whose key mirrors the path the navigator uses. existingResource holds the
 * paths already in the default navigator. It is reloaded in init, whenever the page is shown and
 * after each apply, and it drives the struck-through labels, the tooltips and the automatic
 * unchecking of converted files. performApply converts the checked files in one transaction and
 * then notifies the creation listeners.
 */
package com.torrimex.ui.analytics.application.preferences;

import com.zenriza.analytics.datasource.Activator;
import com.zenriza.emf.common.base.Access;
import com.zenriza.ui.common.listener.NotificationManager;
import com.torrimex.app.navigator.Navigator;
import com.torrimex.app.navigator.NavigatorFolder;
import com.torrimex.app.navigator.NavigatorResourceItem;
import com.torrimex.app.navigator.utils.NavigatorUtils;
import com.torrimex.ui.navigator.NavigatorActivator;
import com.torrimex.ui.resource.ResourcePluginTorrimex;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class PreferenceMigrationSessionReports extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Created in createContents; as a ContainerCheckedTreeViewer, checking a folder also checks or
	 * unchecks all its descendants, and partly checked folders are shown grayed.
	 */
	private ContainerCheckedTreeViewer viewer;
	/**
	 * Owns the folder and session images made in createContents; dispose releases them.
	 */
	private LocalResourceManager resManager;
	
	/**
	 * PreferencePageComparator uses this id to place this page last among the migration pages.
	 */
	public static final String ID = "com.zenriza.ui.analytics.application.preferences.migration.sessionreport";
	private static final String NAVIGATOR_FOLDER_NAME = "navigator";
	/**
	 * Key of the public root; public file keys look like "public/<path>", and "public" is passed
	 * to convertCriteria as the owner of public files.
	 */
	private static final String PUBLIC_RESOURCES_KEY = "public";
	/**
	 * Display name of the public root; performApply and the label provider recognise that node by
	 * this name.
	 */
	private static final String TREE_PUBLIC_SESSION_NODE_NAME = "Public Session Reports";
	private static final String TREE_PRIVATE_SESSION_NODE_NAME = "Private Session Reports";
	/**
	 * Matched with endsWith, so any non-directory file whose name ends in these letters is
	 * converted.
	 */
	private static final String CRITERIA_EXTENSION_FILE = "criteria";
	private static final String USERS_FOLDER_NAME = "users";
	/**
	 * Resource name of the navigator's top public folder; at top level it is mapped to "public" so
	 * that database paths match the file keys.
	 */
	private static final String NAVIGATOR_PUBLIC_FOLDER = "NAVIGATOR_PUBLIC_FOLDER";
	
	
	private static final Logger LOGGER = Logger.getLogger(PreferenceMigrationSessionReports.class.getName());
	
	/**
	 * Reloads the already converted resources and refreshes the viewer each time the page is shown,
	 * so that converted resources are marked as such.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			initJpaNavigatorExistingResources();
			viewer.refresh();
		}
		super.setVisible(visible);
	}
	
	
	
	@Override
	protected void performApply() {
		// One entity manager and one transaction cover every checked file, so a failure on any
		// file undoes all conversions of this apply.
		EntityManager mgr = Activator.getDefault().createEntityManager();
		try{
			mgr.getTransaction().begin();
			boolean refreshPublic = false;
			boolean refreshPrivate = false;
			for(Object selected : viewer.getCheckedElements()){
				// Root nodes and user folders are skipped; other checked folders pass this test,
				// but convert ignores directories, so only files are converted.
				if(selected instanceof FileWrapper && !((FileWrapper)selected).isPrivateFolder && !((FileWrapper)selected).isPrivateUserFolder && !((FileWrapper)selected).getName().equals(TREE_PUBLIC_SESSION_NODE_NAME)){
					convert(mgr,(FileWrapper)selected);
					// Keys of public entries start with "public/", all others start with the user
					// folder name, so each converted file selects which listener group is notified
					// after commit.
					refreshPublic |= ((FileWrapper)selected).getKey().startsWith(PUBLIC_RESOURCES_KEY + "/");
					refreshPrivate |= !((FileWrapper)selected).getKey().startsWith(PUBLIC_RESOURCES_KEY + "/");
				}
			}
			// Commit comes before the notifications and before the reload, so the reload, which
			// uses its own entity manager, reads the new navigator entries.
			mgr.getTransaction().commit();
			if(refreshPrivate){
				NotificationManager.getInstance().notifyCriteriaCreationListeners(Access.PRIVATE.getName());
			}
			if(refreshPublic){
				NotificationManager.getInstance().notifyCriteriaCreationListeners(Access.PUBLIC.getName());
			}
			// Reloading and refreshing shows the files just converted as struck through.
			initJpaNavigatorExistingResources();
			viewer.refresh();
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationSessionReports_1, Messages.PreferenceMigrationSessionReports_2);
		} catch (Exception e) {
			// Failures are shown; the finally block then rolls back the still active
			// transaction and no success dialog is shown.
			MigrationUtils.openPopup(e);
		}finally{
			// The rollback runs only if the transaction is still active, which it is not after a
			// successful commit; the manager is closed whenever it is still open.
			if(mgr != null && mgr.isOpen()){
				if(mgr.getTransaction() != null && mgr.getTransaction().isActive()){
					mgr.getTransaction().rollback();
				}
				mgr.close();
			}
		}
		super.performApply();
	}

	/**
	 * Converts one criteria file by splitting its key into owner and path: "public/a/r.criteria"
	 * gives owner "public" and path "a/r.criteria", and "u1/r.criteria" gives owner "u1" and path
	 * "r.criteria". Directories and other files are left alone. The work runs in the caller's
	 * transaction.
	 */
	public void convert(EntityManager mgr,FileWrapper file){
		if(!file.getFile().isDirectory() && file.getFile().getName().endsWith(CRITERIA_EXTENSION_FILE)){
			if(file.getKey().startsWith(PUBLIC_RESOURCES_KEY + "/")){
				NavigatorUtils.convertCriteria(mgr,PUBLIC_RESOURCES_KEY,file.getKey().replaceFirst(PUBLIC_RESOURCES_KEY + "/",""),file.getFile());
			}else{
				// For private keys the first segment is the user folder name, as built by initKey.
				String user = file.getKey().split("/")[0];
				NavigatorUtils.convertCriteria(mgr,user,file.getKey().replaceFirst(user + "/",""),file.getFile());
			}
		}
	}
	
	@Override
	public void dispose() {
		// Frees the images created through resManager.
		resManager.dispose();
		super.dispose();
	}
	
	@Override
	protected void contributeButtons(Composite parent) {
		// This Apply button replaces the standard Apply and Restore Defaults buttons, which
		// createContents removes with noDefaultAndApplyButton.
		final Button applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
		// The width is the larger of the standard dialog button width and the button's preferred
		// width, so a long label is not cut off.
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
		GridLayout layout = (GridLayout) parent.getLayout();
		// The parent's GridLayout needs one column per button; without this increment the new
		// button would wrap onto a new row.
		layout.numColumns++;
	}

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		// The manager is tied to parent, so its images are also freed when parent is disposed.
		resManager = new LocalResourceManager(JFaceResources.getResources(),parent);
		final Image privateFolderImg = resManager.createImage(NavigatorActivator.getDefault().getImageDescriptor("PrivateFolder16x16.png"));
		final Image publicFolderImg = resManager.createImage(NavigatorActivator.getDefault().getImageDescriptor("PublicFolder16x16.png"));
		final Image sessionImg = resManager.createImage(NavigatorActivator.getDefault().getImageDescriptor("full/Session16x16.png","com.zenriza.ui.criteria.editor"));
		GridLayoutFactory.fillDefaults().applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		final Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.PreferenceMigrationSessionReports_15);
		GridLayoutFactory.fillDefaults().applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
		viewer = new ContainerCheckedTreeViewer(group, SWT.CHECK | SWT.V_SCROLL);
		final Tree tree = viewer.getTree();
		// Markup is enabled so the "<i><del>" text renders as struck-through italics; file names
		// are escaped for the same reason.
		tree.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);
		GridLayoutFactory.fillDefaults().applyTo(tree);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);
		tree.setData(RWT.CUSTOM_VARIANT, "noBorder");
		viewer.setContentProvider(new TreeContentProvider());
		viewer.setLabelProvider(new CellLabelProvider(){

			@Override
			public String getToolTipText(Object element) {
				// Only converted files get a tooltip; a key such as "public/r.criteria" is looked
				// up as "public/r".
				if(element instanceof FileWrapper && !((FileWrapper)element).getFile().isDirectory() && existingResource.contains(((FileWrapper)element).getKey().replace(".criteria", ""))) {
					return Messages.PreferenceMigrationSessionReports_0;
				}else {
					return null;
				}
			}

			@Override
			public void update(ViewerCell cell) {
				Object element = cell.getElement();
				if(element instanceof FileWrapper){
					cell.setText(MigrationUtils.escapeMarkup(((FileWrapper)element).getName()));
						// The private root and the user folders get the private icon, the public
						// root gets the public icon, and other folders get the shared folder icon.
						if(((FileWrapper)element).getFile().isDirectory()){
							if(((FileWrapper)element).isPrivateFolder || ((FileWrapper)element).isPrivateUserFolder){
								cell.setImage(privateFolderImg);
							}else if(((FileWrapper)element).getName().equals(TREE_PUBLIC_SESSION_NODE_NAME)){
								cell.setImage(publicFolderImg);
							}else{
							cell.setImage(NavigatorActivator.getDefault().getSharedImage(ISharedImages.IMG_OBJ_FOLDER));
						}
						}else{
							cell.setImage(sessionImg);
							// already converted resources are shown struck through
							if(existingResource.contains(((FileWrapper)element).getKey().replace(".criteria", ""))) {
								cell.setText("<i><del>" + MigrationUtils.escapeMarkup(((FileWrapper)element).getName()) + "</del></i>");
							}
						}
					}
				}
		});
		// Without this, the text from getToolTipText is never shown.
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.addCheckStateListener(new CheckListener());
		// Setting the input calls inputChanged, which builds the two roots from this directory.
		viewer.setInput(ResourcePluginTorrimex.getDefault().getTorrimexWebAppHome().toFile());
		// Every level is expanded, so all files are listed at once.
		viewer.expandAll();
		((Composite) getControl()).layout(true);
		return null;
	}

	/**
	 * Supplies the roots built from the input directory; children are read from disk through
	 * FileWrapper.getChildren each time they are requested.
	 */
	public class TreeContentProvider implements ITreeContentProvider{

		/**
		 * Filled only in inputChanged; getElements returns these roots whatever input it is given.
		 */
		List<FileWrapper> root = new ArrayList<>();
		
		public TreeContentProvider(){
		}
		
		@Override
		public boolean hasChildren(Object element) {
			// A folder with an empty listing gets no expand arrow.
			if(element instanceof FileWrapper && ((FileWrapper)element).file.isDirectory() && ((FileWrapper)element).file.list().length > 0){
				return true;
			}
			return false;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return root.toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof FileWrapper){
				return ((FileWrapper)parentElement).getChildren();
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Each root is added only if its folder exists, so the tree has zero, one or two
			// roots.
			if(newInput instanceof File){
				File rootFolder = (File)newInput;
				File public_path = new File(rootFolder, NAVIGATOR_FOLDER_NAME);
				if(public_path.exists()){
				// No parent and not private, so initKey gives this root the key "public".
				root.add(new FileWrapper(null, public_path, TREE_PUBLIC_SESSION_NODE_NAME));
				}
				File user_path = new File(rootFolder, USERS_FOLDER_NAME);
				if(user_path.exists()){
					// No parent and private, so the key is empty and user folder keys start with
					// the bare user name.
					root.add(new FileWrapper(null, user_path, TREE_PRIVATE_SESSION_NODE_NAME, true));
				}
			}
		}
		
	}
	
	/**
	 * Tree node over a file or folder, with a display name and a slash-separated key that initKey
	 * derives from the parent's key. performApply, convert and the existing-resource checks all
	 * compare this key.
	 */
	public class FileWrapper {
		private File file;
		private FileWrapper parent;
		private String name;
		/**
		 * True only for the private root.
		 */
		private boolean isPrivateFolder;
		/**
		 * True only for a folder directly under users, one per user.
		 */
		private boolean isPrivateUserFolder;
		private String key;
		
		public FileWrapper(FileWrapper parent, File file, String name){
			this.parent = parent;
			this.file = file;
			this.name = name;
			this.isPrivateFolder = false;
			this.isPrivateUserFolder = false;
			initKey();
		}
		
		public FileWrapper(FileWrapper parent, File file, String name, boolean isPrivateFolder){
			this.parent = parent;
			this.file = file;
			this.name = name;
			this.isPrivateFolder = isPrivateFolder;
			this.isPrivateUserFolder = false;
			initKey();
		}
		
		public FileWrapper(FileWrapper parent, File file, String name, boolean isPrivateFolder, boolean isPrivateUserFolder){
			this.parent = parent;
			this.file = file;
			this.name = name;
			this.isPrivateFolder = isPrivateFolder;
			this.isPrivateUserFolder = isPrivateUserFolder;
			initKey();
		}
		
		public FileWrapper getParent(){
			return parent;
		}
		
		/**
		 * Example: the public root gets "public" and its file r.criteria gets "public/r.criteria".
		 * The private root gets "", and user folder u1 gets "u1" because an empty parent key adds
		 * no slash. A file in u1/navigator gets "u1/r.criteria", because that folder's entries are
		 * attached directly to the user node.
		 */
		public void initKey(){
			if(this.parent == null && this.isPrivateFolder){
				this.key = "";
			}else if(this.parent == null){
				this.key = PUBLIC_RESOURCES_KEY;
			}else{
			this.key = parent.getKey().isEmpty()?file.getName():(parent.getKey() + "/" + file.getName());
		}
		}
		
		private String getKey(){
			return key;
		}
		
		public File getFile(){
			return file;
		}
		
		public String getName(){
			return name;
		}
		
		/**
		 * The folder is read again on every call, so the tree follows the disk.
		 */
		public Object[] getChildren() {
			List<FileWrapper> children = new ArrayList<>();
			
			// A user folder shows only the contents of its navigator subfolder, attached directly
			// under the user node.
			if(isPrivateUserFolder) {
				for (File fileEntry : file.listFiles()) {
					if(fileEntry.getName().equals(NAVIGATOR_FOLDER_NAME)) {
						for(File childEntry : fileEntry.listFiles()) {
							children.add(new FileWrapper(this, childEntry, childEntry.getName().replace(".criteria", "")));
						}
					}
				}
				
			}else if(isPrivateFolder){
				// Under the private root, every entry except one named navigator becomes a user
				// folder node.
				for (File fileEntry : file.listFiles()) {
					if(!fileEntry.getName().equals(NAVIGATOR_FOLDER_NAME)){
						children.add(new FileWrapper(this, fileEntry, fileEntry.getName(),false, true));
					}
				}
			} else {
				// Other nodes list their entries with ".criteria" removed from the names; a plain
				// file has no listing and so yields no children.
				if(this.file != null && this.file.listFiles() != null) {
					for (File fileEntry : file.listFiles()) {
						children.add(new FileWrapper(this, fileEntry, fileEntry.getName().replace(".criteria", "")));
					}
				}
			}

			return children.toArray();
		}
		
	}
	
	/**
	 * Unchecks any checked file that is already converted, including one checked through its
	 * parent folder, so checking a folder does not select its converted files.
	 */
	private class CheckListener implements ICheckStateListener{

		@Override
		public void checkStateChanged(CheckStateChangedEvent event) {
			ContainerCheckedTreeViewer containerCheckedTreeViewer = (ContainerCheckedTreeViewer)event.getSource();
			for(Object elt : containerCheckedTreeViewer.getCheckedElements()){
				if(elt instanceof FileWrapper && !((FileWrapper)elt).getFile().isDirectory() && existingResource.contains(((FileWrapper)elt).getKey().replace(".criteria", ""))) {
					containerCheckedTreeViewer.setChecked(elt, false);
				}
			}
		}
		
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// existingResource is filled here, before the tree is first drawn.
		setTitle(Messages.PreferenceMigrationSessionReports_27);
		initJpaNavigatorExistingResources();
	}
	
    /**
     * Slash-separated paths of the folders and resources in the default navigator, in the same
     * form as FileWrapper keys without ".criteria". Entries are only ever appended, and lookups
     * use contains.
     */
    private List<String> existingResource = new ArrayList<>();
	
    private void initJpaNavigatorExistingResources(){
    	// try-with-resources closes the entity manager; any failure is only logged, and the list
    	// keeps what it already held.
    	try(EntityManager mgr = Activator.getDefault().createEntityManager()) {
    		Navigator nav = NavigatorUtils.getDefaultNavigator(mgr);
			for(NavigatorFolder folder : nav.getFolders()){
				// Top-level folders start with an empty base path.
				initExistingResources("",folder);
			}
    	}catch(Exception e) {
    		LOGGER.severe(e.getMessage());
    	}
    }
    
    private void initExistingResources(String basePath, NavigatorFolder folder) {
    	// Only a folder with no parent and this resource name is renamed to "public", to match the
    	// public file keys.
    	String name = folder.getResourceName().equals(NAVIGATOR_PUBLIC_FOLDER) && folder.getParent() == null ? PUBLIC_RESOURCES_KEY : folder.getResourceName();
    	basePath = (basePath + name);
		// Example: the public top folder adds "public", its resource r adds "public/r", and its
		// subfolder s adds "public/s". A resource q in s adds "public/s/q", which matches the file
		// key "public/s/q.criteria" once ".criteria" is removed.
		existingResource.add(basePath);
		for(NavigatorResourceItem resource : folder.getResources()){
			existingResource.add(basePath + "/" + resource.getResourceName());
		}
		for(NavigatorFolder subFolder : folder.getFolders()){
			initExistingResources(basePath + "/",subFolder);
		}
	}
    
}
