package com.torrimex.app.execution.logs.provider;

/**
 * The images of the logs model, kept in the bundle's icons folder.
 */
public final class LogsEditPlugin {

	public static final LogsEditPlugin INSTANCE = new LogsEditPlugin();

	private LogsEditPlugin() {
	}

	/**
	 * @param key the image's path under icons/, such as "full/obj16/database1.png"
	 * @return the image's URL, or null when there is no such image
	 */
	public Object getImage(String key) {
		// The path is absolute from the class path root, so the key must not start with "/".
		return LogsEditPlugin.class.getResource("/icons/" + key); //$NON-NLS-1$
	}
}
