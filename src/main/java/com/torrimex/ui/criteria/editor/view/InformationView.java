package com.torrimex.ui.criteria.editor.view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Only its class name is used here, as a view id of the Session perspective; the view is empty.
 */
public class InformationView extends ViewPart {

	/**
	 * Adds no control, so the part stays blank.
	 */
	@Override
	public void createPartControl(Composite parent) {
	}

	/**
	 * Nothing takes focus, as the view holds no control.
	 */
	@Override
	public void setFocus() {
	}
}
