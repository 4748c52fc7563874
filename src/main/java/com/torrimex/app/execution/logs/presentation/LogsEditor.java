/*
 * Read-only Eclipse editor listing stored runtimes, log databases and profiles in a three-column
 * table. init only records site and input. createPartControl builds the columns, then loads the
 * rows once through readRows, which queries each entity kind in turn and flattens each entity into
 * a String array. The table is not reloaded afterwards, and since isDirty always returns false the
 * save methods do nothing.
 */
package com.torrimex.app.execution.logs.presentation;

import com.torrimex.app.execution.jpa.logs.Profile;
import com.torrimex.app.execution.jpa.logs.ProfileLog;
import com.torrimex.app.execution.jpa.logs.Rdbms;
import com.torrimex.app.execution.jpa.logs.Runtime;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/**
 * The logs editor: the stored runtimes, log databases and profiles, one row each, read-only.
 */
public class LogsEditor extends EditorPart {

	/**
	 * Null until createPartControl runs; setFocus dereferences it.
	 */
	private TableViewer viewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		String[] titles = { "Name", "Kind", "Details" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int[] widths = { 200, 120, 400 };
		for (int i = 0; i < titles.length; i++) {
			// Effectively final copy of i, so each anonymous label provider keeps its own column
			// index.
			final int index = i;
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(titles[i]);
			column.getColumn().setWidth(widths[i]);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Each element is one row array from readRows: index 0 is the name, 1 the
					// kind, 2 the details.
					return ((String[]) element)[index];
				}
			});
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(readRows());
	}

	/**
	 * @return one row (name, kind, details) for each stored runtime, log database and profile
	 */
	private static List<String[]> readRows() {
		List<String[]> rows = new ArrayList<>();
		// try-with-resources closes the manager after the rows are built, so profile.getLogs() and
		// the logs it reaches must be read inside this block.
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			for (Runtime runtime : mgr.createQuery("SELECT e FROM logs_Runtime e", Runtime.class).getResultList()) { //$NON-NLS-1$
				// For example, host db1 and port 8080 give the details db1:8080.
				rows.add(new String[] { runtime.getResourceName(), "Runtime", runtime.getHost() + ":" + runtime.getPort() }); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (Rdbms rdbms : mgr.createQuery("SELECT e FROM log_rdbms e", Rdbms.class).getResultList()) { //$NON-NLS-1$
				rows.add(new String[] { rdbms.getResourceName(), "Log database", rdbms.getUrl() }); //$NON-NLS-1$
			}
			for (Profile profile : mgr.createQuery("SELECT e FROM log_profile e", Profile.class).getResultList()) { //$NON-NLS-1$
				// For example, a profile with includeAllRuntimes and one used log R1 shows "<All
				// Runtimes>, R1"; with neither it shows an empty cell.
				List<String> used = new ArrayList<>();
				if (profile.isIncludeAllRuntimes()) {
					used.add("<All Runtimes>"); //$NON-NLS-1$
				}
				if (profile.isIncludeAllRdbms()) {
					used.add("<All Log Databases>"); //$NON-NLS-1$
				}
				for (ProfileLog log : profile.getLogs()) {
					used.add(log.getLog().getResourceName());
				}
				rows.add(new String[] { profile.getResourceName(), "Profile", String.join(", ", used) }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return rows;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}
}
