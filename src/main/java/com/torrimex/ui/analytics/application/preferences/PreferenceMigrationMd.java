package com.torrimex.ui.analytics.application.preferences;

import com.zenriza.analytics.datasource.Activator;
import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.repository.jpa.md.Attribute;
import com.torrimex.app.repository.jpa.md.Conf;
import com.torrimex.app.repository.jpa.md.ConfAttribute;
import com.torrimex.app.repository.jpa.md.MdModelPackage;
import com.torrimex.app.repository.jpa.md.Metadatas;
import com.torrimex.app.repository.jpa.md.NodeImage;
import com.torrimex.app.repository.md.provider.RepositoryEditPlugin;
import com.torrimex.repository.DocumentRoot;
import com.torrimex.repository.Node;
import com.torrimex.repository.Repository;
import com.torrimex.repository.Value;
import com.torrimex.ui.resource.ResourcePluginTorrimex;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Page to import old XML Repository to a JPA repository.
 *  
 */
public class PreferenceMigrationMd extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The list of new conf
	 */
	private List<Conf> newConfs;

	/**
	 * A list of conf
	 */
	private ComboViewer viewer;

	/**
	 * Allow to modelize an old repository and its conf
	 * 
	 */
	public class OldConfWrapper implements Comparable<OldConfWrapper> {

		/**
		 * The conf repository
		 */
		private File repoFile;
		/**
		 * The conf
		 */
		private String oldConf;

		/**
		 * Constructor
		 * @param repo the conf repository
		 * @param oldConf the conf
		 */
		public OldConfWrapper(final File repo, final String oldConf) {
			this.repoFile = repo;
			this.oldConf = oldConf;
		}

		/**
		 * Getter for 'repoFile'.
		 *
		 * @return the repoFile.
		 */
		public File getRepo() {
			return repoFile;
		}

		@Override
		public String toString() {
			return repoFile.getName() + "/" + oldConf; //$NON-NLS-1$
		}

		/**
		 * Getter for 'oldConf'.
		 *
		 * @return the oldConf.
		 */
		public String getOldConf() {
			return oldConf;
		}

		/**
		 * Return the repository name only
		 * @return The repository name
		 */
		public String getRepoName() {
			return repoFile.getName();
		}

		@Override
		public int compareTo(final OldConfWrapper o) {
			// Every wrapper compares as equal, so sorting keeps the order in which they were
			// loaded.
			return 0;
		}

	}

	/**
	 * The conf repositories
	 */
	private List<OldConfWrapper> repoConfs;

	/**
	 * The ID of the preference page.
	 */
	public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.md"; //$NON-NLS-1$

	/**
	 * Logger.
	 */
	private final transient Logger logger = LogManager.getLogger(getClass());

	/**
	 * Resource Manager
	 */
	private LocalResourceManager resManager;
	
	/**
	 * InlineEditor
	 */
	private InlineFeatureEditor inlineFeatureEditor;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void performApply() {
		// Runs when an existing conf is selected or a new conf name has been typed into the combo;
		// otherwise nothing happens.
		if (!viewer.getSelection().isEmpty() || !viewer.getCombo().getText().isEmpty()) {
			EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
			try {
				mgr.getTransaction().begin();
				//create Conf
				Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
				Conf conf = null;
				// Typed text with no selection creates a new conf under that name; otherwise the
				// selected conf is reloaded through this manager so it is managed by the current
				// transaction.
				if (viewer.getSelection().isEmpty() && !viewer.getCombo().getText().isEmpty()) {
					conf = MdModelPackage.INSTANCE.getModelFactory().createConf();
					conf.setCreateDateTime(new Date());
					conf.setCreateUser(Session.getInstance().getUserName());
					conf.setResourceName(viewer.getCombo().getText());
					conf.setResourceId(EcoreUtil.generateUUID());
					conf.setApplication(app);
					mgr.persist(conf);
				} else {
					conf = (Conf) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
					conf = mgr.find(Conf.class, conf.getDb_Id());
				}
				//get selected values in inlineFeatureEditor
				List<Object> selectedConfs = inlineFeatureEditor.getSelectedValues();
				//sort conf by repository
				Map<File, List<String>> repoConfs = new HashMap<File, List<String>>();
				for (Object obj : selectedConfs) {
					if (obj instanceof OldConfWrapper) {
						if (repoConfs.containsKey(((OldConfWrapper)obj).getRepo())) {
							repoConfs.get(((OldConfWrapper)obj).getRepo()).add(((OldConfWrapper)obj).getOldConf());
						} else {
							List<String> confs = new ArrayList<String>();
							confs.add(((OldConfWrapper)obj).getOldConf());
							repoConfs.put(((OldConfWrapper)obj).getRepo(), confs);
						}
					}
				}
				//for repository selected load entities and attribute
				Map<String, Map<String, String>> confValues = new HashMap<String, Map<String,String>>();
				Map<String, Attribute> attributes = new HashMap<String, Attribute>();
				for (File repoFile : repoConfs.keySet()) {
					Resource resource = RepositoryResourceLoader.loadRepositoryResource(repoFile);
					DocumentRoot root = (DocumentRoot) resource.getContents().get(0);
					Repository repo = root.getRepository();
					// Nodes and attributes are imported before values so that the attribute map
					// holds the "nodeId/@xmlName" keys the values are matched against.
					convertMetadatas(mgr, repo, app, attributes);
					for (com.torrimex.repository.Conf repoConf : repo.getConf()) {
						if (repoConfs.get(repoFile).contains(repoConf.getConfCode())) {
							Map<String, String> values = new HashMap<String, String>();
							for (Value value : repoConf.getValue()) {
								values.put(value.getId(), value.getValue());
							}
							// The key uses the same "repoName/confCode" form as
							// OldConfWrapper.toString(), so the lookup below can find it.
							confValues.put(repoFile.getName() + "/" + repoConf.getConfCode(), values); //$NON-NLS-1$
						}
					}
				}
				//final conf values
				Map<String, String> finalValues = new HashMap<String, String>();
				// Walks the selection from last to first so that, for a node id shared by several
				// confs, the value from the conf listed earliest overwrites the others and wins.
				for(int i = selectedConfs.size() - 1; i >= 0; i--) {
					OldConfWrapper confWrapper = (OldConfWrapper) selectedConfs.get(i);
					for (String nodeId : confValues.get(confWrapper.toString()).keySet()) {
						finalValues.put(nodeId, confValues.get(confWrapper.toString()).get(nodeId));
					}
				}
				String user = Session.getInstance().getUserName();
				//create attribute values
				for (String nodeId : finalValues.keySet()) {
					// Keys have the form "nodeId/@xmlName", as built in node(); a key without "/@"
					// would make split[1] throw.
					String[] split = nodeId.split("/@"); //$NON-NLS-1$
					String _nodeId = split[0];
					String xmlName = split[1];
					// Existing values for this conf and attribute are kept, not overwritten;
					// values with no imported attribute are skipped.
					if (!confAttrExists(mgr, _nodeId, xmlName, conf.getResourceName()) && attributes.get(nodeId) != null) {
						ConfAttribute ca = MdModelPackage.INSTANCE.getModelFactory().createConfAttribute();
						ca.setCreateDateTime(new Date());
						ca.setCreateUser(user);
						ca.setValue(finalValues.get(nodeId));
						ca.setAttribute(attributes.get(nodeId));
						mgr.persist(ca);
						ca.setConf(conf);
						conf.getValues().add(ca);
					}
				}
				// After a successful commit the finally block finds no active transaction and only
				// closes the manager; on failure it rolls back and the error is shown.
				mgr.getTransaction().commit();
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.PreferenceMigrationMd_2, Messages.PreferenceMigrationMd_3);
				// The combo offers the stored confs again, the one applied to chosen, so a second
				// Apply adds to it instead of making another conf of that name.
				newConfs = mgr.createQuery("SELECT e FROM md_Conf e").getResultList(); //$NON-NLS-1$
				viewer.setInput(newConfs);
				viewer.getCombo().select(viewer.getCombo().indexOf(conf.getResourceName()));
			}
			catch (Exception e) {
				MigrationUtils.openPopup(e);
			}
			finally {
				if (mgr != null && mgr.isOpen()) {
					if (mgr.getTransaction() != null && mgr.getTransaction().isActive()) {
						mgr.getTransaction().rollback();
					}
					mgr.close();
				}
			}
		}
	}

	/**
	 * Return if a conf already exists
	 * @param mgr A jpa manager
	 * @param nodeId The node Id
	 * @param xmlName The XML name
	 * @param confName The conf name
	 * @return true if exists otherwise false
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean confAttrExists(EntityManager mgr, String nodeId, String xmlName, String confName) {
		// Define the query
		Query query = mgr.createQuery("SELECT conf_attr FROM md_ConfAttribute conf_attr WHERE conf_attr.conf.resourceName = :confName AND conf_attr.attribute.xmlName = :xmlName AND conf_attr.attribute.parent.id = :nodeId")
				.setParameter("nodeId", nodeId) //$NON-NLS-1$
				.setParameter("xmlName", xmlName) //$NON-NLS-1$
				.setParameter("confName", confName); //$NON-NLS-1$
		// Do the query
		List<Object> valuesList = query.getResultList();
		// Any match counts; duplicate rows do not change the result.
		if (valuesList.size() >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void contributeButtons(Composite parent) {
		final Button applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(PreferenceMigrationPage.applyBtnLabel);
		// Sizes the extra button the same way as the standard buttons: at least 61 dialog units,
		// or wider if its label needs more room.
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
		// Each added button needs its own column in the parent's grid layout, or it would wrap
		// onto a new row.
		layout.numColumns++;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The standard Apply button is removed; contributeButtons adds the page's own apply button
		// instead.
		noDefaultAndApplyButton();

		resManager = new LocalResourceManager(JFaceResources.getResources(), parent);
		final Image confImg = resManager.createImage(ExtendedImageRegistry.INSTANCE.getImageDescriptor(RepositoryEditPlugin.INSTANCE.getImage("full/Conf_16x16.png")));

		//the Composite
		final Composite comp = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		GridLayoutFactory.fillDefaults().applyTo(comp);

		//import composite
		Composite comboComp = new Composite(comp, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(comboComp);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(comboComp);

		Composite txt1Comp = new Composite(comboComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(txt1Comp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(txt1Comp);

		final Label labelSrc = new Label(txt1Comp, SWT.NONE);
		labelSrc.setText(Messages.PreferenceMigrationMd_9);
		viewer = new ComboViewer(txt1Comp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(viewer.getControl());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(final Object element) {
				if (element instanceof Conf) {
					return ((Conf) element).getResourceName();
				}
				return super.getText(element);
			}
		});
		// newConfs stays null if loading failed in init, which leaves the combo empty.
		viewer.setInput(newConfs);

		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof OldConfWrapper) {
					return element.toString();
				}
				return super.getText(element);
			}
			@Override
			public Image getImage(Object element) {
				return confImg;
			}
		};

		final Label choiceLabel = new Label(comp, SWT.NONE);
		choiceLabel.setText(Messages.PreferenceMigrationMd_10);
		GridData choiceLabelGridData = new GridData();
		choiceLabelGridData.verticalAlignment = GridData.FILL;
		choiceLabelGridData.horizontalAlignment = GridData.FILL;
		choiceLabel.setLayoutData(choiceLabelGridData);

		inlineFeatureEditor = new InlineFeatureEditor(comp, labelProvider, repoConfs, true, true);
		return comp;
	}

	@Override
	public void init(IWorkbench workbench) {
		//list the conf
		repoConfs = loadOldConf();

		EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
		try {
			mgr.getTransaction().begin();

			// Only reads existing confs; the transaction begun above is rolled back and the
			// manager is closed in finally.
			newConfs = mgr.createQuery("SELECT e FROM md_Conf e").getResultList(); //$NON-NLS-1$
		}
		catch (Exception e1) {
			logger.warn("unexpected", e1);  // $NON-NLS-1$
			return;
		}
		// close the entity manager
		finally {
			if (mgr != null && mgr.isOpen()) {
				if (mgr.getTransaction().isActive()) {
					mgr.getTransaction().rollback();
				}
				mgr.close();
			}
		}
	}

	/**
	 * To import a MetaDatas content.
	 *
	 * @param mgr an entity manager
	 * @param repo The repository
	 * @param app The application
	 * @param mapAttribute The attribute map
	 */
	private void convertMetadatas(EntityManager mgr, Repository repo, Application app, Map<String, Attribute> mapAttribute) {
		Date date = new Date();
		for (Node node : repo.getNode()) {
			// All imported nodes go under the application's first Metadatas entry; an application
			// without one makes get(0) throw.
			Metadatas mds = app.getMetadata().get(0);
			com.torrimex.app.repository.jpa.md.Node nnode = null;
			for (com.torrimex.app.repository.jpa.md.Node _node : mds.getNode()) {
				// Top-level nodes are matched by id so that importing again, or importing another
				// repository, reuses existing nodes instead of duplicating them.
				if (_node.getId() != null && node.getId() != null && _node.getId().equals(node.getId())) {
					nnode = _node;
				}
			}
			if (nnode == null) {
				nnode = MdModelPackage.INSTANCE.getModelFactory().createNode();
				nnode.setCreateDateTime(date);
				nnode.setCreateUser(Session.getInstance().getUserName());
				nnode.setRoot(mds);
				nnode.setId(node.getId());
				nnode.setName(node.getName());
				nnode.setDefType(node.getCode());
				handleNodeImage(mgr, nnode, node);
				mds.getNode().add(nnode);
				nnode.setMetadata(mds.getDb_Id());
				mgr.persist(nnode);
			}
			node(mgr, node, nnode, mds, date, mapAttribute);
		}
	}

	/**
	 * Return and if create the node image
	 * @param mgr A jpa manager
	 * @param defType The image type
	 * @return The node image
	 */
	private NodeImage getNodeImage(EntityManager mgr, String defType) {
		Query query = mgr.createQuery("Select nodeImg from md_NodeImage nodeImg where nodeImg.defType = :defType") //$NON-NLS-1$
		.setParameter("defType", defType); //$NON-NLS-1$
		try {
			return (NodeImage) query.getSingleResult();
		} catch (NoResultException ex) {
			// If no image for this type is stored yet, one is created from a bundled icon file
			// whose computed type matches; if none matches or creation fails, the node gets no
			// image.
			File[] pckMetadataIconFiles = ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesResourcesImagesPath().toFile().listFiles();
			for (File file : pckMetadataIconFiles) {
				if (file.isFile()) {
					String key = Activator.getDefault().getImageDefType(file);
					if (key.equals(defType)) {
						try {
							Metadatas root = (Metadatas) mgr.createQuery("Select mds from md_Metadatas mds").getResultList().get(0); //$NON-NLS-1$
							NodeImage img = Activator.getDefault().createNodeImageFromImage(file, root, new Date());
							mgr.persist(img);
							return img;
						} catch(Exception e) {
							//dont create image
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Bind image and its node
	 * @param mgr A jpa manager
	 * @param nnode The node
	 * @param node The XML node
	 */
	private void handleNodeImage(EntityManager mgr, com.torrimex.app.repository.jpa.md.Node nnode, Node node) {
		NodeImage img = this.getNodeImage(mgr, node.getCode());
		if (img != null) {
			nnode.setImage(img);
		}
	}

	/**
	 * To import a Node content.
	 *
	 * @param mgr an entity manager
	 * @param parent a parent node
	 * @param parentNNode a new database parent node
	 * @param mds a database MetaDatas
	 * @param date a creation date
	 * @param mapAttribute the attribute map
	 */
	@SuppressWarnings("unchecked")
	private void node(EntityManager mgr, Node parent, com.torrimex.app.repository.jpa.md.Node parentNNode, Metadatas mds, Date date, Map<String, Attribute> mapAttribute) {
		for (Node node : parent.getNode()) {
			com.torrimex.app.repository.jpa.md.Node nnode = null;
			for (com.torrimex.app.repository.jpa.md.Node _node : parentNNode.getNode()) {
				// Child nodes are matched by id, and the last match wins; here, unlike the top
				// level, a null id on an existing child would throw.
				if (_node.getId().equals(node.getId())) {
					nnode = _node;
				}
			}
			if (nnode == null) {
				nnode = MdModelPackage.INSTANCE.getModelFactory().createNode();
				nnode.setCreateDateTime(date);
				nnode.setCreateUser(Session.getInstance().getUserName());
				nnode.setId(node.getId());
				nnode.setDefType(node.getCode());
				handleNodeImage(mgr, nnode, node);
				nnode.setName(node.getName());
				nnode.setMetadata(mds.getDb_Id());
				nnode.setImportPackageId(node.getImportPackageId());
				nnode.setParent(parentNNode);
				parentNNode.getNode().add(nnode);
				mgr.persist(nnode);
			}
			node(mgr, node, nnode, mds, date, mapAttribute);
		}
		for (com.torrimex.repository.Attribute attr : parent.getAttribute()) {
			Attribute nattr = null;
			for (Attribute _attr : parentNNode.getAttribute()) {
				if (_attr.getXmlName().equals(attr.getXmlName())) {
					nattr = _attr;
				}
			}
			if (nattr == null) {
				nattr = MdModelPackage.INSTANCE.getModelFactory().createAttribute();
				nattr.setCreateDateTime(date);
				nattr.setCreateUser(Session.getInstance().getUserName());
				nattr.setParent(parentNNode);
				nattr.setType(attr.getType());
				nattr.setXmlName(attr.getXmlName());
				nattr.setDisplayName(attr.getDisplayName());
				nattr.setUnbounded(attr.getUnbounded());
				parentNNode.getAttribute().add(nattr);
				mgr.persist(nattr);
			}
			// Existing attributes are registered as well as new ones, so values can attach to
			// attributes created by earlier imports.
			mapAttribute.put(parentNNode.getId() + "/@" + nattr.getXmlName(), nattr); //$NON-NLS-1$
		}

	}

	/**
	 * Loads all the old conf define in torrimex repositories
	 * @return A list of OldConfWrapper
	 */
	private List<OldConfWrapper> loadOldConf() {
		List<OldConfWrapper> result = new ArrayList<OldConfWrapper>();
		if (ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().exists()) {
			for (File file : ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesFilesPath().toFile().listFiles()) {
				// Only files whose names end with "repository" are read; each conf they contain
				// becomes one selectable entry.
				if (file.getName().endsWith("repository")) { //$NON-NLS-1$
					DocumentRoot root;
					try {
						Resource resource = RepositoryResourceLoader.loadRepositoryResource(file);
						root = (DocumentRoot) resource.getContents().get(0);
					} catch (RuntimeException e) {
						// A file that cannot be read is left out, not the page.
						logger.warn("unexpected", e); //$NON-NLS-1$
						continue;
					}
					for (com.torrimex.repository.Conf conf : root.getRepository().getConf()) {
						result.add(new OldConfWrapper(file, conf.getConfCode()));
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

}
