/*
 * Holds the localized strings for the preferences package as static fields, filled once when the
 * class is first loaded by NLS.initializeMessages from the named bundle. Because the fields are
 * static and set once, every user shares one set of strings, chosen by the locale in effect at
 * load time. InlineFeatureEditor reads its four button labels from here. Field names must match
 * bundle keys exactly, and a field with no key gets a missing-message placeholder instead of null.
 */
package com.torrimex.ui.analytics.application.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Externalize strings
 * 
 */
public class Messages extends NLS {

	/**
	 * Base name of the bundle: messages.properties in this package, plus any locale-specific
	 * variants found beside it.
	 */
	private static final String BUNDLE_NAME = "com.torrimex.ui.analytics.application.preferences.messages"; //$NON-NLS-1$

	/**
	 * Button labels in the order InlineFeatureEditor uses them: add, remove, up, down.
	 */
	public static String InlineFeatureEditor_1 ;
	public static String InlineFeatureEditor_2 ;
	public static String InlineFeatureEditor_3 ;
	public static String InlineFeatureEditor_4 ;

	/**
	 * These fields and the groups below follow the same rule: each name is looked up as a key, and
	 * gaps in the number suffixes need no entries in the bundle.
	 */
	public static String MigrationUtils_0 ;
	public static String MigrationUtils_1 ;
	
	/**
	 * As with every group here, renaming a field without renaming its key leaves the placeholder
	 * text in its place.
	 */
	public static String PreferenceMigrationMd_2 ;
	public static String PreferenceMigrationMd_3 ;
	public static String PreferenceMigrationMd_9 ;
	public static String PreferenceMigrationMd_10 ;
	
	/**
	 * Static fields are read directly, with no get call, unlike the per-session class in the
	 * parent package.
	 */
	public static String PreferenceMigrationPage_0 ;
	public static String PreferenceMigrationPage_1 ;
	public static String PreferenceMigrationPage_2 ;
	public static String PreferenceMigrationPage_3 ;
	public static String PreferenceMigrationPage_4 ;
	public static String PreferenceMigrationPage_6 ;
	public static String PreferenceMigrationPage_7 ;
	
	/**
	 * Keys are matched case-sensitively, so the spelling of each prefix must match the bundle
	 * exactly.
	 */
	public static String PreferenceMigrationProfil_0 ;
	public static String PreferenceMigrationProfil_1 ;
	public static String PreferenceMigrationProfil_2 ;
	public static String PreferenceMigrationProfil_3 ;
	public static String PreferenceMigrationProfil_19 ;
	public static String PreferenceMigrationProfil_21 ;
	public static String PreferenceMigrationProfil_23 ;

	/**
	 * A key in the bundle with no matching field here is not loaded into any field.
	 */
	public static String PreferenceMigrationRdbms_0 ;
	public static String PreferenceMigrationRdbms_1 ;
	public static String PreferenceMigrationRdbms_3 ;
	public static String PreferenceMigrationRdbms_4 ;
	
	/**
	 * The largest group; its keys must exist in each locale file that should override the default
	 * text.
	 */
	public static String PreferenceMigrationRepo_0 ;
	public static String PreferenceMigrationRepo_1 ;
	public static String PreferenceMigrationRepo_2 ;
	public static String PreferenceMigrationRepo_8 ;
	public static String PreferenceMigrationRepo_9 ;
	public static String PreferenceMigrationRepo_14 ;
	public static String PreferenceMigrationRepo_15 ;
	public static String PreferenceMigrationRepo_17 ;
	public static String PreferenceMigrationRepo_18 ;
	public static String PreferenceMigrationRepo_57 ;
	public static String PreferenceMigrationRepo_58 ;
	public static String PreferenceMigrationRepo_59 ;
	public static String PreferenceMigrationRepo_60 ;
	public static String PreferenceMigrationRepo_61 ;
	public static String PreferenceMigrationRepo_62 ;
	public static String PreferenceMigrationRepo_63 ;
		
	/**
	 * Filled at the same class load as every other field, so none of them can be read before
	 * initialization has run.
	 */
	public static String PreferenceMigrationRuntime_0 ;
	public static String PreferenceMigrationRuntime_1 ;
	public static String PreferenceMigrationRuntime_2 ;
	public static String PreferenceMigrationRuntime_3 ;
	public static String PreferenceMigrationRuntime_4 ;
	public static String PreferenceMigrationRuntime_8 ;

	/**
	 * The extra space after String in these declarations has no effect on the field names.
	 */
	public static String  PreferenceMigrationScheme_0 ;
	public static String  PreferenceMigrationScheme_10 ;
	public static String  PreferenceMigrationScheme_11 ;
	public static String  PreferenceMigrationScheme_12;
	public static String  PreferenceMigrationScheme_13 ;
	public static String  PreferenceMigrationScheme_23;
	
	/**
	 * Kept apart from the group above, but filled by the same mechanism.
	 */
	public static String PreferenceMigrationScheme_24 ;
	public static String PreferenceMigrationScheme_25 ;
	public static String PreferenceMigrationScheme_26 ;

	/**
	 * Last group; all of these fields are filled by the one static initializer below.
	 */
	public static String PreferenceMigrationSessionReports_0 ;
	public static String PreferenceMigrationSessionReports_1 ;
	public static String PreferenceMigrationSessionReports_2;
	public static String PreferenceMigrationSessionReports_15 ;
	public static String PreferenceMigrationSessionReports_27 ;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
