/*
 * Feeds a TableViewer from a ViewLogList and keeps the two in step. When a list becomes the
 * viewer's input, this provider registers as its listener, and each later add, remove or update on
 * the list is forwarded to the viewer one element at a time.
 */
package com.torrimex.ui.analytics.view;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class LogContentProvider implements IStructuredContentProvider, ILogList {
	private static final long serialVersionUID = 1L;
	private ViewLogList logList;
	private TableViewer tv;

	public LogContentProvider(TableViewer tv) {
		this.tv = tv;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		// Reads the set of the current input, so it relies on inputChanged having stored a list
		// first.
		return logList.list.toArray();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		if (newInput != null) {
			((ViewLogList) newInput).getChangeListener().add(this);
		}
		if (oldInput != null) {
			((ViewLogList) oldInput).getChangeListener().remove(this);
		}
		logList = (ViewLogList) newInput;
	}

	@Override
	public void addLog(ViewLog viewLog) {
		tv.add(viewLog);
	}

	@Override
	public void removeLog(ViewLog viewLog) {
		tv.remove(viewLog);
	}

	@Override
	public void updateLog(ViewLog viewLog) {
		// A null property list makes the viewer refresh all of the element's labels.
		tv.update(viewLog, null);

	}

}
