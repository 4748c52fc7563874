/*
 * A preference page with no content and without Default or Apply buttons; its ID places it between
 * PreferenceMigrationProfil and PreferenceMigrationMd in PreferencePageComparator's order.
 */
package com.torrimex.ui.analytics.application.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePageRepository extends PreferencePage implements IWorkbenchPreferencePage {

	public static String ID = "com.zenriza.ui.analytics.application.preferences.migration.node.repository";
	
	public PreferencePageRepository() {
		super();
	}
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		return null;
	}
}
