/*
 * Stand-in for EMF's RAP UI class of this name (EMF's RAP UI bundles are not served): an action
 * delegate that keeps the workbench window it is initialized with.
 */
package org.eclipse.emf.common.ui.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public abstract class WorkbenchWindowActionDelegate implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public IWorkbenchWindow getWindow() {
		return window;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void dispose() {
		window = null;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
