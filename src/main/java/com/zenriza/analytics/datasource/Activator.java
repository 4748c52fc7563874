package com.zenriza.analytics.datasource;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.jpa.logs.Preferences;
import com.torrimex.app.repository.jpa.md.Metadatas;
import com.torrimex.app.repository.jpa.md.NodeImage;
import com.torrimex.ui.analytics.application.DatasourceDialog;
import com.torrimex.ui.resource.ResourcePluginTorrimex;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.eclipse.swt.widgets.Display;

/**
 * The analytics datasource: chosen once with the datasource dialog, kept in the home folder's
 * datasource.properties, and opened as the JPA store.
 */
public class Activator {

	static final String DATASOURCE_FILE = "datasource.properties"; //$NON-NLS-1$
	private static final String UNIT_NAME = "dataStoreName"; //$NON-NLS-1$

	/**
	 * The single instance holds the loaded flag, so within one run the store opens at most once,
	 * whoever calls loadDatasource.
	 */
	private static final Activator INSTANCE = new Activator();

	private boolean loaded;
	private Exception dataSourceException;

	public static Activator getDefault() {
		return INSTANCE;
	}

	/**
	 * Opens the JPA store once; the first time, the datasource is asked for with the datasource
	 * dialog and the answer is kept.
	 *
	 * @return true when the datasource could not be loaded (see getDataSourceException)
	 */
	public synchronized boolean loadDatasource() {
		// After a successful load, later calls return false without reading the file again. A
		// failed load leaves loaded false, so the next call tries again.
		if (loaded) {
			return false;
		}
		try {
			File file = new File(ResourcePluginTorrimex.getDefault().getTorrimexPath(DATASOURCE_FILE));
			Properties prop = new Properties();
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					prop.load(in);
				}
			} else {
				// The dialog appears only when no choice is stored. Display.getCurrent is null off
				// the UI thread, so a first load must run on that thread.
				DatasourceDialog dialog = new DatasourceDialog(Display.getCurrent().getActiveShell());
				if (dialog.open() != Window.OK) {
					// A cancelled dialog becomes the load's failure. No file is written, so the
					// dialog is asked again on the next call.
					throw new IllegalStateException("No datasource was chosen"); //$NON-NLS-1$
				}
				prop = dialog.getProperties();
			}
			// The store is opened before the choice is written. A choice that cannot open is
			// therefore never kept, and an existing file is never rewritten.
			openStore(prop);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					prop.store(out, null);
				}
			}
			loaded = true;
			// Clears the cause left by an earlier failed attempt.
			dataSourceException = null;
			return false;
		} catch (Exception e) {
			// Every failure is kept for getDataSourceException and reported only through the
			// return value; nothing reaches the caller as an exception.
			dataSourceException = e;
			return true;
		}
	}

	/**
	 * Opens the persistence unit that the properties name, with the other properties as its
	 * options, and makes the application's first rows when the store is new.
	 */
	void openStore(Properties prop) {
		Map<String, Object> options = new HashMap<>();
		for (String key : prop.stringPropertyNames()) {
			// The dialog writes the JPA 2 keys; Jakarta Persistence reads them under its own prefix.
			// Both units use resource-local transactions, which take a JNDI data source as their
			// non-JTA data source.
			String option = key.equals("javax.persistence.jtaDataSource") ? PersistenceUnitProperties.NON_JTA_DATASOURCE //$NON-NLS-1$
					: key.replaceFirst("^javax\\.persistence\\.", "jakarta.persistence."); //$NON-NLS-1$ //$NON-NLS-2$
			// Example: javax.persistence.jdbc.url is passed as jakarta.persistence.jdbc.url. Keys
			// without that prefix, dataStoreName among them, go in unchanged.
			options.put(option, prop.getProperty(key));
		}
		// EclipseLink then loads the entity classes through this bundle's class loader rather than
		// the thread's context loader.
		options.put(PersistenceUnitProperties.CLASSLOADER, Activator.class.getClassLoader());
		// The unit name and options are set on the shared provider, so every later
		// createEntityManager uses this store.
		EntityManagerProvider.getInstance().setPersistenceUnitName(prop.getProperty(UNIT_NAME));
		EntityManagerProvider.getInstance().setPersistenceOptions(options);
		try (EntityManager mgr = createEntityManager()) {
			// A store with no application row counts as new. It gets one Application with its
			// Preferences and one Metadatas, which migrateRepositoryMdNodeImage later reads as its
			// root. The repository check is separate, so a store that has an application but no
			// repository gets only the repository.
			if (mgr.createQuery("SELECT e FROM application e").getResultList().isEmpty()) { //$NON-NLS-1$
				mgr.getTransaction().begin();
				Application app = new Application();
				app.setPreferences(new Preferences());
				app.getMetadata().add(new Metadatas());
				mgr.persist(app);
				mgr.getTransaction().commit();
			}
			// the repository that delivery projects are migrated into (PreferenceMigrationPage.getDefaultRepository)
			if (mgr.createQuery("SELECT repo FROM repository repo").getResultList().isEmpty()) { //$NON-NLS-1$
				mgr.getTransaction().begin();
				mgr.persist(new com.torrimex.app.repository.jpa.repo.Repository());
				mgr.getTransaction().commit();
			}
		}
	}

	public Exception getDataSourceException() {
		return dataSourceException;
	}

	public EntityManager createEntityManager() {
		return EntityManagerProvider.getInstance().getEntityManager();
	}

	/**
	 * Stores a node image for each image of the folder whose type has none yet.
	 */
	public void migrateRepositoryMdNodeImage(IPath imagesPath) throws IOException {
		// listFiles gives null when the path is not a readable folder, and then nothing is stored.
		// Subfolders are left out by the filter.
		File[] files = imagesPath.toFile().listFiles(File::isFile);
		if (files == null) {
			return;
		}
		try (EntityManager mgr = createEntityManager()) {
			mgr.getTransaction().begin();
			// Throws when the store has no Metadatas row. openStore makes that row for a new
			// store.
			Metadatas root = (Metadatas) mgr.createQuery("Select mds from md_Metadatas mds").getResultList().get(0); //$NON-NLS-1$
			// This list is read once, before the loop. Two files of one run whose names differ
			// only in extension, such as Table.png and Table.gif, are therefore both stored.
			List<?> known = mgr.createQuery("Select img.defType from md_NodeImage img").getResultList(); //$NON-NLS-1$
			// All images of one run share this time.
			Date date = new Date();
			for (File file : files) {
				if (!known.contains(getImageDefType(file))) {
					mgr.persist(createNodeImageFromImage(file, root, date));
				}
			}
			// All images go in one transaction. A file that cannot be read throws before this
			// commit, so none of that run's images are committed.
			mgr.getTransaction().commit();
		}
	}

	/**
	 * @return the node type an image stands for: its file name without the extension
	 */
	public String getImageDefType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Examples: Table.png gives Table, a.tar.gz gives a.tar. .hidden and README stay as they
		// are, since a dot at index 0 or no dot keeps the whole name.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public NodeImage createNodeImageFromImage(File file, Metadatas metadatas, Date date) throws IOException {
		NodeImage image = new NodeImage();
		image.setDefType(getImageDefType(file));
		image.setImage(Files.readAllBytes(file.toPath()));
		image.setCreateDateTime(date);
		image.setMetadatas(metadatas);
		return image;
	}
}
