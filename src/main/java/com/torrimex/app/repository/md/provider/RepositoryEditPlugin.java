package com.torrimex.app.repository.md.provider;

import java.net.URL;

/**
 * The metadata model's edit plugin: gives its images, found under this bundle's icons/.
 */
public class RepositoryEditPlugin {

	public static final RepositoryEditPlugin INSTANCE = new RepositoryEditPlugin();

	/**
	 * @param key the image's path under icons/, such as "full/Conf_16x16.png"
	 * @return the image's URL, or null when there is none
	 */
	public Object getImage(String key) {
		// Declared as Object, but the value is the URL from getIcon.
		return getIcon(key);
	}

	/**
	 * @return the URL of the file of this bundle's icons/ folder that the key names (a leading "/"
	 *         is ignored)
	 */
	public static URL getIcon(String key) {
		// Leading slashes are removed, so "/full/a.png" and "full/a.png" both give
		// /icons/full/a.png. getResource returns null when no such file exists.
		return RepositoryEditPlugin.class.getResource("/icons/" + key.replaceFirst("^/+", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
