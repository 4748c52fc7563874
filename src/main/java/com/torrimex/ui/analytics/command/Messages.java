/*
 * Holds the localized texts of the migration action; the static block lets NLS fill each public
 * field from the bundle entry of the same name when the class is first used.
 */
package com.torrimex.ui.analytics.command;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.torrimex.ui.analytics.command.messages"; //$NON-NLS-1$
	public static String LogsMigrationAction_0;
	public static String LogsMigrationAction_1;
	public static String LogsMigrationAction_2;
	public static String LogsMigrationAction_3;
	public static String LogsMigrationAction_4;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
