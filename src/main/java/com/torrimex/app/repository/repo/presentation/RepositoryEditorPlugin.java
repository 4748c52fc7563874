package com.torrimex.app.repository.repo.presentation;

import com.torrimex.app.repository.md.provider.RepositoryEditPlugin;

/**
 * The repository editor plugin: gives its images, found under this bundle's icons/.
 */
public class RepositoryEditorPlugin {

	public static final RepositoryEditorPlugin INSTANCE = new RepositoryEditorPlugin();

	/**
	 * @param key the image's path under icons/, such as "torrimex/Runtime16x16.png"
	 * @return the image's URL, or null when there is none
	 */
	public Object getImage(String key) {
		// Uses the edit plugin's lookup, so both plugins read images from the same /icons/ folder.
		return RepositoryEditPlugin.getIcon(key);
	}
}
