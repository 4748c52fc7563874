package com.torrimex.ui.analytics.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Empty analytics perspective
 * 
 */
public class Perspective implements IPerspectiveFactory {


	/*
	 * (Non Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.
	 * IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
	
	}

	
}
