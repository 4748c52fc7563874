/*
 * Holds the localized UI strings for this package as instance fields, looked up through RAP's
 * per-session NLS support. Each get call returns an instance for the current UI session's locale,
 * so it should be called when a string is needed rather than cached across sessions.
 */
package com.torrimex.ui.analytics.application;

import org.eclipse.osgi.util.NLS;
import org.eclipse.rap.rwt.RWT;

/**
 * Externalize strings
 * 
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.torrimex.ui.analytics.application.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle; the NLS support fills these public instance
	 * fields by name.
	 */
	public String DatasourceError;
	public String AnalyticsSetup_2;
	public String DatasourceDialog_0;
	public String DatasourceDialog_1;
	public String DatasourceDialog_2;
	public String DatasourceDialog_3;
	public String DatasourceDialog_4;
	public String DatasourceConnection;
	public String DatasourceDialog_8;
	public String InitErrorDialog_0;
	public String InitErrorDialog_1;
	public String InitErrorDialog_2;
	public String MigrationDialog_0;
	public String MigrationDialog_1;
	public String MigrationDialog_2;
	public String MigrationDialog_3;
	public String MigrationDialog_4;
	public String Activator_27;
	public String AnalyticsAdvisor_0 ;
	public String AnalyticsAdvisor_15 ;
	public String AnalyticsAdvisor_32;
	

	/**
	 * Reads the bundle as ISO-8859-1 text and returns the instance for the current session's
	 * locale.
	 */
	public static Messages get() {
		return RWT.NLS.getISO8859_1Encoded(BUNDLE_NAME, Messages.class);
	}

	/**
	 * CTOR
	 */
	private Messages() {
	}

}
