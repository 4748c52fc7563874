/*
 * Supplies images and tooltip text for log rows. The name column shows the log's own image, and
 * the value column shows a status icon chosen from the log's statut; icons are loaded lazily from
 * the plugin and cached by path until dispose releases them.
 */
package com.torrimex.ui.analytics.view;

import com.torrimex.ui.analytics.application.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public class LogLabelProvider extends ColumnLabelProvider implements ITableLabelProvider {

	private static final long serialVersionUID = 1L;
	/**
	 * The column indexes are public and stay at zero until a caller sets them; getColumnImage
	 * tests NAME_INDEX before VALUE_INDEX, so when both hold the same number the name branch wins.
	 */
	public int NAME_INDEX;
	public int VALUE_INDEX;
	public int VERSION_INDEX;

	/**
	 * Statut codes matched in getStatutImage; any other value yields no icon.
	 */
	public static final int STATUT_CONNECTED = 1;
	public static final int STATUT_DISCONNECTED = 0;
	public static final int STATUT_ERROR = -1;

	/**
	 * The status images by path, made once and released in dispose.
	 */
	private final Map<String, Image> images = new HashMap<>();

	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
		final ViewLog log = (ViewLog) element;
		if (columnIndex == NAME_INDEX) {
			return log.getImage();
		}
		if (columnIndex == VALUE_INDEX) {
			return getStatutImage(log);
		}
		return null;
	}

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		return null;
	}

	@Override
	public void update(final ViewerCell cell) {
	}

	@Override
	public String getToolTipText(Object element) {
		ViewLog log = (ViewLog) element;
		return Messages.LogLabelProvider_0 + log.getVersion();
	}

	@Override
	public String getText(Object element) {
		return Messages.LogLabelProvider_1;
	}

	private Image getStatutImage(ViewLog log) {
		switch (log.getStatut()) {
		case STATUT_ERROR:
			return getImage("icons/EngineError16x16.png");
		case STATUT_DISCONNECTED:
			return getImage("icons/EngineNotConnected16x16.png");
		case STATUT_CONNECTED:
			return getImage("icons/EngineConnected16x16.png");
		default:
			return null;
		}
	}

	/**
	 * The image is created on the first call for its path and shared by later calls.
	 */
	private Image getImage(String path) {
		return images.computeIfAbsent(path, p -> Activator.getImageDescriptor(p).createImage());
	}

	@Override
	public void dispose() {
		// Every cached image is disposed before the map is cleared, so a later getImage call would
		// create a fresh one.
		images.values().forEach(Image::dispose);
		images.clear();
		super.dispose();
	}
}
