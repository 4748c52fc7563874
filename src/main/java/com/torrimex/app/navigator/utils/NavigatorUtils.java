package com.torrimex.app.navigator.utils;

import com.torrimex.app.navigator.Navigator;
import com.torrimex.app.navigator.NavigatorFolder;
import com.torrimex.app.navigator.NavigatorResourceItem;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads and fills the navigator of the session reports.
 */
public final class NavigatorUtils {

	/** The name of the navigator's public folder. */
	public static final String NAVIGATOR_PUBLIC_FOLDER = "NAVIGATOR_PUBLIC_FOLDER"; //$NON-NLS-1$
	/** The owner that names the public folder; any other owner names a user's private folder. */
	private static final String PUBLIC_OWNER = "public"; //$NON-NLS-1$
	private static final String CRITERIA_EXTENSION = ".criteria"; //$NON-NLS-1$

	private NavigatorUtils() {
	}

	/**
	 * @return the navigator, made with its public folder on first use (in the manager's transaction,
	 *         or in one of its own when none is active)
	 */
	public static Navigator getDefaultNavigator(EntityManager mgr) {
		// Ordered by id, so the oldest navigator is used if more than one exists.
		List<Navigator> navigators = mgr.createQuery("SELECT n FROM nav_Navigator n ORDER BY n.id", Navigator.class).getResultList(); //$NON-NLS-1$
		if (!navigators.isEmpty()) {
			return navigators.get(0);
		}
		// Begins and commits only a transaction it opened itself. An active transaction of the
		// caller is left for the caller to commit.
		boolean own = !mgr.getTransaction().isActive();
		if (own) {
			mgr.getTransaction().begin();
		}
		Navigator navigator = new Navigator();
		// Persisting the navigator cascades to this public folder.
		new NavigatorFolder(navigator, NAVIGATOR_PUBLIC_FOLDER);
		mgr.persist(navigator);
		if (own) {
			mgr.getTransaction().commit();
		}
		return navigator;
	}

	/**
	 * Stores a session report file as a resource named after the file without ".criteria", in the
	 * owner's folder ("public": the public folder, otherwise the user's private folder) under the
	 * folders of the path, which are made when missing. A resource of the same name already there
	 * is kept and nothing is added.
	 *
	 * @param path the file's path in the owner's folder, such as "sales/report.criteria"
	 */
	public static void convertCriteria(EntityManager mgr, String owner, String path, File file) {
		Navigator navigator = getDefaultNavigator(mgr);
		// Any owner other than "public" names a private top folder, which is made on first use.
		String top = PUBLIC_OWNER.equals(owner) ? NAVIGATOR_PUBLIC_FOLDER : owner;
		NavigatorFolder folder = navigator.getFolders().stream().filter(f -> f.getResourceName().equals(top)).findFirst().orElse(null);
		if (folder == null) {
			folder = new NavigatorFolder(navigator, top);
			mgr.persist(folder);
		}
		// All segments but the last are folders; the file name in the path is not used,
		// file.getName() is. For example, "sales/east/report.criteria" walks "sales" then "east".
		// A path without "/" stores straight into the top folder.
		String[] segments = path.split("/"); //$NON-NLS-1$
		for (int i = 0; i < segments.length - 1; i++) {
			String name = segments[i];
			NavigatorFolder parent = folder;
			folder = parent.getFolders().stream().filter(f -> f.getResourceName().equals(name)).findFirst().orElse(null);
			if (folder == null) {
				folder = new NavigatorFolder(parent, name);
				mgr.persist(folder);
			}
		}
		// Only a trailing ".criteria" is cut: "report.criteria" gives "report", while "report.txt"
		// stays as it is.
		String name = file.getName().endsWith(CRITERIA_EXTENSION) ? file.getName().substring(0, file.getName().length() - CRITERIA_EXTENSION.length()) : file.getName();
		for (NavigatorResourceItem item : folder.getResources()) {
			if (item.getResourceName().equals(name)) {
				return;
			}
		}
		// Reads the whole file into memory. An IOException is rethrown unchecked.
		try {
			mgr.persist(new NavigatorResourceItem(folder, name, Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
