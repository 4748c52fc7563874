/*
 * Callback that a ViewLogList calls after a log is added, removed or updated.
 */
package com.torrimex.ui.analytics.view;

public interface ILogList {

	public void addLog(ViewLog viewLog);

	public void removeLog(ViewLog viewLog);

	public void updateLog(ViewLog viewLog);

}
