package com.torrimex.ui.resource;

import org.eclipse.core.runtime.IPath;

/**
 * Paths of the files the application reads and writes, all under one home folder given by the
 * system property {@value #HOME_PROPERTY} (default: the user's home, folder ".torrimex").
 */
public class ResourcePluginTorrimex {

	public static final String HOME_PROPERTY = "torrimex.home"; //$NON-NLS-1$

	private static final ResourcePluginTorrimex INSTANCE = new ResourcePluginTorrimex();

	public static ResourcePluginTorrimex getDefault() {
		return INSTANCE;
	}

	private IPath getHome() {
		// The property is read on every call, so setting it later moves every path. With the
		// default, user.home "/home/u" gives "/home/u/.torrimex".
		return IPath.fromOSString(System.getProperty(HOME_PROPERTY, System.getProperty("user.home") + "/.torrimex")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the absolute path of a file of the home folder, such as "torrimex.logs"
	 */
	public String getTorrimexPath(String fileName) {
		return getHome().append(fileName).toString();
	}

	/**
	 * @return the web-app home: session reports under navigator/ and users/, and the name of the
	 *         default H2 database
	 */
	public IPath getTorrimexWebAppHome() {
		return getHome().append("webapp"); //$NON-NLS-1$
	}

	public IPath getTorrimexRepositoriesFilesPath() {
		return getHome().append("repositories"); //$NON-NLS-1$
	}

	public IPath getTorrimexRepositoriesResourcesImagesPath() {
		return getTorrimexRepositoriesFilesPath().append("resources").append("images"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IPath getTorrimexRepositoriesPackageZipPath(String repoId, String processId, String pckId) {
		// For example, repoId "r", processId "p" and pckId "k" give
		// home/repositories/packages/r/p/k.zip.
		return getTorrimexRepositoriesFilesPath().append("packages").append(repoId).append(processId).append(pckId + ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
