package com.torrimex.ui.analytics.command;

import com.inidy.emf.common.model.utils.TorrimexResourceEditorInput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenLogsEditor extends Action {

	private static final long serialVersionUID = 1L;
	private final IWorkbenchWindow window;
	private String editorTitle;
	private final transient Logger logger = LogManager.getLogger(getClass());

	/**
	 * The icon is optional; when it is null the action keeps no image.
	 */
	public OpenLogsEditor(final IWorkbenchWindow window, final String label, final ImageDescriptor icon, final String editorTitle) {
		this.window = window;
		this.editorTitle = editorTitle;
		// The id is used to refer to the action in a menu or toolbar
		setId(ICommandIds.CMD_OPEN_EDITOR);
		// Associate the action with a pre-defined command, to allow key binding.
		setActionDefinitionId(ICommandIds.CMD_OPEN_EDITOR);
		setText(label);
		if (icon != null) {
			setImageDescriptor(icon);
		}
	}

	@Override
	public void run() {
		// With no window or no active page the action does nothing.
		if (window != null && window.getActivePage() != null) {
			final IWorkbenchPage activePage = window.getActivePage();
			try {
				// The title serves as both arguments of the editor input, and the editor id is
				// fixed, so every run opens the same logs editor.
				activePage.openEditor(new TorrimexResourceEditorInput(editorTitle, editorTitle), "com.torrimex.app.execution.logs.presentation.LogsEditorID");
			} catch (final PartInitException e) {
				// A failure to open the editor is only logged, never shown to the user.
				logger.warn("unexpected", e);
			}
		}

	}
}
