/*
 * Set of ViewLog rows that notifies each registered ILogList after every add, remove or update.
 * getChangeListener returns the live listener set, which callers add to and remove from directly.
 */
package com.torrimex.ui.analytics.view;

import java.util.HashSet;
import java.util.Set;

public class ViewLogList {
	private Set<ILogList> changeListeners = new HashSet<ILogList>();
	Set<ViewLog> list = new HashSet<ViewLog>();

	public void addViewLog(ViewLog viewLog) {
		// Listeners are notified even when the set already held an equal element.
		list.add(viewLog);
		for (final ILogList listener : changeListeners) {
			listener.addLog(viewLog);
		}
	}

	public void removeViewLog(ViewLog viewLog) {
		list.remove(viewLog);
		for (final ILogList listener : changeListeners) {
			listener.removeLog(viewLog);
		}
	}

	public void updateViewLog(ViewLog viewLog) {
		for (final ILogList listener : changeListeners) {
			listener.updateLog(viewLog);
		}
	}

	public Set<ILogList> getChangeListener() {
		return changeListeners;
	}
}
