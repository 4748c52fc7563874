package com.inidy.emf.common.model.utils;

import java.util.Objects;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of an editor that shows stored resources rather than a file: a name and a tooltip.
 * Two inputs of the same name are equal, so the editor is opened once.
 */
public class TorrimexResourceEditorInput extends PlatformObject implements IEditorInput {

	private final String name;
	private final String toolTipText;

	public TorrimexResourceEditorInput(String name, String toolTipText) {
		this.name = name;
		this.toolTipText = toolTipText;
	}

	/**
	 * Reporting the input as non-existent keeps it out of the workbench's list of recently opened
	 * editors.
	 */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * With no persistable element, the input is not saved with the workbench state, so the editor
	 * does not come back after a restart.
	 */
	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return toolTipText;
	}

	/**
	 * Only the name counts, and the tooltip is ignored. Two inputs with a null name are equal,
	 * which matches hashCode below.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TorrimexResourceEditorInput && Objects.equals(name, ((TorrimexResourceEditorInput) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}
}
