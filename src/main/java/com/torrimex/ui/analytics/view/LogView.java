/*
 * Shows the session's selected logs in a two-column table of name and connection status, and keeps
 * that table current. The view builds a ViewLogList of ViewLog wrappers and sets it as the
 * viewer's input, so the LogContentProvider turns each list change into a table update.
 * refreshLogStatut takes statuses from the session's profile statuses, while the engine log
 * listener pushes connection results as they arrive. A profile change empties the list and
 * rebuilds it from the new logs. Both listeners are registered on the session in createPartControl
 * and removed in dispose.
 */
package com.torrimex.ui.analytics.view;

import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.ILog;
import com.torrimex.app.execution.logs.Log;
import com.torrimex.ui.analytics.application.Activator;
import com.torrimex.ui.session.Session;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class LogView extends ViewPart {

	private TableViewer tv;
	private ViewLogList logList;

	/**
	 * Same codes as the statut constants of LogLabelProvider: 1 connected, 0 disconnected, -1
	 * error.
	 */
	private static final int STATUT_CONNECTED = 1;
	private static final int STATUT_DISCONNECTED = 0;
	private static final int STATUT_ERROR = -1;

	/**
	 * The three status icons are created along with the view instance and disposed in dispose.
	 */
	private Image errorImg = Activator.getImageDescriptor("icons/EngineError16x16.png").createImage();
	private Image connectedImg = Activator.getImageDescriptor("icons/EngineConnected16x16.png").createImage();
	private Image disconnectedImg = Activator.getImageDescriptor("icons/EngineNotConnected16x16.png").createImage();

	@Override
	public void createPartControl(final Composite parent) {
		final FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		fillLayout.marginHeight = 0;
		fillLayout.marginWidth = 0;
		fillLayout.spacing = 0;
		parent.setLayout(fillLayout);
		tv = new TableViewer(parent);
		tv.getTable().setData(RWT.CUSTOM_VARIANT, "noBorder");
		tv.getTable().setHeaderVisible(true);
		tv.getTable().setLinesVisible(true);
		ColumnViewerToolTipSupport.enableFor(tv);
		// The content provider must be set before setInput so that its inputChanged can register
		// it on the list.
		tv.setContentProvider(new LogContentProvider(tv));
		TableViewerColumn col = new TableViewerColumn(tv, SWT.NONE);
		col.getColumn().setWidth(100);
		col.getColumn().setText(Messages.LogView_5);
		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				final ViewLog log = (ViewLog) element;
				return log.getName();
			}

			@Override
			public String getToolTipText(Object element) {
				ViewLog log = (ViewLog) element;
				return log.getTooltip();
			}
		});
		col = new TableViewerColumn(tv, SWT.NONE);
		col.getColumn().setWidth(110);
		col.getColumn().setText(Messages.LogView_6);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ViewLog log = (ViewLog) element;
				switch (log.getStatut()) {
				case STATUT_ERROR:
					return Messages.LogView_9;
				case STATUT_DISCONNECTED:
					return Messages.LogView_8;
				case STATUT_CONNECTED:
					return Messages.LogView_7;
				default:
					return null;
				}
			}

			@Override
			public Image getImage(Object element) {
				ViewLog log = (ViewLog) element;
				switch (log.getStatut()) {
				case STATUT_ERROR:
					return errorImg;
				case STATUT_DISCONNECTED:
					return disconnectedImg;
				case STATUT_CONNECTED:
					return connectedImg;
				default:
					return null;
				}
			}

			@Override
			public String getToolTipText(Object element) {
				ViewLog log = (ViewLog) element;
				return log.getTooltip();
			}
		});

		// Hash lookup lets the viewer find an element's item quickly on the add, remove and update
		// calls that the content provider makes.
		tv.setUseHashlookup(true);
		// The list is filled and its statuses refreshed before setInput, while it has no listener,
		// so these changes reach the table only through getElements at input time.
		logList = new ViewLogList();
		for (final Log log : Session.getInstance().getSelectedLogs()) {
			if (log != null) {
				logList.addViewLog(new ViewLog(log));
			}
		}
		Session.getInstance().addLogListener(logListener);
		refreshLogStatut();
		Session.getInstance().addProfilListener(profilListener);
		tv.setInput(logList);
	}

	/**
	 * Force a statut refresh
	 */
	private void refreshLogStatut() {
		// Each pair of session status and view row is compared by id, and Objects.equals also
		// matches two null ids. For example, a connected status with version 2 sets the row to
		// connected and its tooltip to the LogView_3 text followed by 2.
		final Collection<ILog> logs = Session.getInstance().getSelectedProfilsStatut();
		for (final ILog iLog : logs) {
			for (final ViewLog viewLog : logList.list) {
				if (Objects.equals(viewLog.getId(), iLog.getLogId())) {
					if (iLog.isConnected()) {
						viewLog.setStatut(STATUT_CONNECTED);
						viewLog.setVersion(iLog.getVersion());
						viewLog.setTooltip(Messages.LogView_3 + viewLog.getVersion());
					} else if (iLog.getConnectionException() != null && iLog.getConnectionException().getMessage() != null) {
						viewLog.setStatut(STATUT_ERROR);
						if (iLog.getConnectionException() instanceof RemoteException && iLog.getConnectionException() != null
								&& ((RemoteException) iLog.getConnectionException()).detail != null) {
							viewLog.setTooltip(((RemoteException) iLog.getConnectionException()).detail.getMessage());
						}
					} else {
						viewLog.setStatut(STATUT_DISCONNECTED);
					}
					logList.updateViewLog(viewLog);
				}
			}
		}
	}

	private EngineSessionManager.LogListener logListener = new EngineSessionManager.LogListener() {

		@Override
		public void handleLogConnection(ILog log, Exception e, String message) {
			updateLogListStatut(log, e, message);
		}

	};

	private Session.ProfilListener profilListener = new Session.ProfilListener() {

		@Override
		public void handleProfilChanged(final List<Log> logs, List<com.torrimex.app.execution.logs.Runtime> oldRuntimes,
				List<com.torrimex.app.execution.logs.Runtime> newRuntimes, final Log selectedLog) {
			// The list is emptied at once on the calling thread, while the new rows are added and
			// refreshed later on the UI thread of the default display.
			clearViewLog();
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					for (final Log log : logs) {
						final ViewLog vLog = new ViewLog(log);
						logList.addViewLog(vLog);
					}
					refreshLogStatut();
				}
			});

		}

	};

	private void clearViewLog() {
		// Iterates over a copy because removeViewLog removes from the set being walked.
		for (final ViewLog viewLog : new ArrayList<ViewLog>(logList.list)) {
			logList.removeViewLog(viewLog);
		}

	}

	@Override
	public void setFocus() {
		tv.getTable().setFocus();
	}

	/**
	 * Called by the engine listener. The row's fields change right away, and any non-null
	 * exception marks an error without touching the tooltip. The table refresh is queued on the
	 * table's display thread, but only while the table is not disposed.
	 */
	private void updateLogListStatut(final ILog log, final Exception e, final String message) {
		for (final ViewLog viewLog : logList.list) {
			if (viewLog.getId().equals(log.getLogId())) {
				if (e == null) {
					viewLog.setStatut(STATUT_CONNECTED);
					viewLog.setVersion(log.getVersion());
					viewLog.setTooltip(Messages.LogView_3 + viewLog.getVersion());
				} else {
					viewLog.setStatut(STATUT_ERROR);
				}
				if (tv.getTable() != null && !tv.getTable().isDisposed()) {
					tv.getTable().getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							logList.updateViewLog(viewLog);
						}
					});
				}
			}
		}

	}

	@Override
	public void dispose() {
		// Removing both listeners stops the session from calling into this view once it is gone.
		super.dispose();
		Session.getInstance().removeProfilListener(profilListener);
		Session.getInstance().removeLogListener(logListener);
		errorImg.dispose();
		disconnectedImg.dispose();
		connectedImg.dispose();
	}
}
