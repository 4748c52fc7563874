package com.torrimex.ui.analytics.command;

/**
 * Declaration des id de command
 */
public interface ICommandIds {
	/**
	 * The id of this action.
	 */
	public static final String CMD_OPEN_EDITOR = "com.torrimex.ui.analytics.application.openEditorCommand";
}
