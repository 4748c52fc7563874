/*
 * Orders preference pages: a pair of workbench preference nodes is ordered by position in a fixed
 * list of migration page ids, and any other pair by contribution priority.
 */
package com.torrimex.ui.analytics.application.preferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;
import org.eclipse.ui.model.ContributionComparator;
import org.eclipse.ui.model.IComparableContribution;

public class PreferencePageComparator extends ContributionComparator {
	
	/**
	 * Unmodifiable list of page ids in display order.
	 */
	private final List sortedIdOrder;
	
	public  PreferencePageComparator(){
	
		String[] order = new String[] { 
				PreferenceMigrationPage.ID, 
				PreferenceMigrationRdbms.ID,
				PreferenceMigrationRuntime.ID,
				PreferenceMigrationProfil.ID, 
				PreferencePageRepository.ID,
				PreferenceMigrationMd.ID,
				PreferenceMigrationScheme.ID,
				PreferenceMigrationRepo.ID,
				PreferenceMigrationSessionReports.ID};
		
		sortedIdOrder = Collections.unmodifiableList(Arrays.asList(order));
	}
	
	@Override
	public int compare(IComparableContribution c1, IComparableContribution c2) {
		if(c1 instanceof WorkbenchPreferenceNode && c2 instanceof WorkbenchPreferenceNode ){
			return getPreferencePageOrderById(((WorkbenchPreferenceNode)c1).getId()).compareTo(getPreferencePageOrderById(((WorkbenchPreferenceNode)c2).getId()));
		}else{
			// A pair in which only one element is a preference node also falls through to
			// priority.
			return Integer.compare(c1.getPriority(), c2.getPriority());
		}
	}
	
	/**
	 * An id not in the list gets -1, so such a node sorts before every listed page.
	 */
	private Integer getPreferencePageOrderById(String id){
		return sortedIdOrder.indexOf(id);
	}
}
