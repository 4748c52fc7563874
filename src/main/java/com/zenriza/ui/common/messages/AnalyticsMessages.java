package com.zenriza.ui.common.messages;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Texts about the analytics application.
 */
public class AnalyticsMessages {

	/**
	 * @return the version of the analytics bundle, or null when it is not known
	 */
	public static String getAnalyticsVersion() {
		// Platform.getBundle gives null when no resolved bundle has this symbolic name.
		Bundle bundle = Platform.getBundle("com.zenriza.ui.analytics.application"); //$NON-NLS-1$
		return bundle == null ? null : bundle.getVersion().toString();
	}
}
