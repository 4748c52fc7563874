/*
 * Holds the localized texts of the log view and label provider; in the static block, NLS fills
 * each public field from the same-named bundle entry when the class is first used.
 */
package com.torrimex.ui.analytics.view;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.torrimex.ui.analytics.view.messages"; //$NON-NLS-1$
	public static String LogLabelProvider_0;
	public static String LogLabelProvider_1;
	public static String LogView_3;
	public static String LogView_5;
	public static String LogView_6;
	public static String LogView_7;
	public static String LogView_8;
	public static String LogView_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
