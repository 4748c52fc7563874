/*
 * Wraps one Log as a row of the log view. Id and name are read from the log on each call. Status,
 * version and tooltip are row state that the view sets: status starts disconnected, version starts
 * null, and tooltip starts as the log's name.
 */
package com.torrimex.ui.analytics.view;

import com.torrimex.app.execution.logs.Log;

import org.eclipse.swt.graphics.Image;

/**
 * One row of the log view: a log of the session with its connection status and version.
 */
public class ViewLog {

	private final Log log;
	private int statut = LogLabelProvider.STATUT_DISCONNECTED;
	private String version;
	private String tooltip;

	public ViewLog(Log log) {
		this.log = log;
		// The name is copied once here, so a later change to the log's name reaches the tooltip
		// only through setTooltip.
		this.tooltip = log.getResourceName();
	}

	public String getId() {
		return log.getResourceId();
	}

	public String getName() {
		return log.getResourceName();
	}

	public Image getImage() {
		return null;
	}

	public int getStatut() {
		return statut;
	}

	public void setStatut(int statut) {
		this.statut = statut;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}
