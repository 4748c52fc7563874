/*
 * Builds an editor with three columns: the table of choices, a column of add, remove, up and down
 * buttons, and the table of chosen values in their order. The chosen values live in an observable
 * list whose change listener refreshes the right-hand table, so every button handler only edits
 * the list. Double-clicking a row in either table fires the add or remove button.
 * getSelectedValues returns that same live list, so the caller sees later edits without copying.
 */
package com.torrimex.ui.analytics.application.preferences;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;

/**
 * Inline editor choosing values from a list and ordering the selected ones.
 */
public class InlineFeatureEditor {

	/** edited values */
	private WritableList values;

	/** getter */
	public List<Object> getSelectedValues() {
		// Returns the live observable list itself, so a change the caller makes also triggers the
		// table refresh.
		return values;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 * @param labelProvider
	 *            label provider of values
	 * @param choiceOfValues
	 *            possible values
	 * @param multiLine
	 *            multi-line flag
	 * @param unique
	 *            <code>true</code> if values must be unique
	 */
	public InlineFeatureEditor(
			Composite parent,
			ILabelProvider labelProvider,
			final List<?> choiceOfValues,
			boolean multiLine,
			final boolean unique) {

		// Three columns of unequal width: choice table, button column, selected table.
		Composite comp = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(comp);
		GridLayoutFactory.fillDefaults()
				.numColumns(3)
				.equalWidth(false)
				.applyTo(comp);

		// choice group
		Composite choiceComposite = new Composite(comp, SWT.BORDER);
		// The width hint is one fifth of the width of the parent's great-grandparent; for example,
		// 1000 pixels gives 200. The parent must sit at least three levels deep, or the chain of
		// getParent calls hits null.
		GridDataFactory
				.fillDefaults()
				.hint(parent.getParent().getParent().getParent().getBounds().width / 5, SWT.DEFAULT)
				.grab(true, true)
				.applyTo(choiceComposite);
		GridLayoutFactory.fillDefaults()
				.applyTo(choiceComposite);
		final Table choiceTable = new Table(choiceComposite, SWT.MULTI);
		// The custom variant lets the RAP theme style this table without its own border; the
		// surrounding composite draws the border.
		choiceTable.setData(RWT.CUSTOM_VARIANT, "noBorder");
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(choiceTable);
		final TableViewer choiceTableViewer = new TableViewer(choiceTable);
		choiceTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		choiceTableViewer.setLabelProvider(labelProvider);
		choiceTableViewer.setInput(choiceOfValues);

		// button group
		Composite controlButtons = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults()
				.applyTo(controlButtons);
		GridDataFactory.fillDefaults()
				.applyTo(controlButtons);
		// An empty label above add and a second one above up act as spacers that split the buttons
		// into two pairs.
		new Label(controlButtons, SWT.NONE);

		final Button addButton = new Button(controlButtons, SWT.PUSH);
		GridDataFactory.fillDefaults()
				.applyTo(addButton);
		addButton.setText(Messages.InlineFeatureEditor_1);

		final Button removeButton = new Button(controlButtons, SWT.PUSH);
		GridDataFactory.fillDefaults()
				.applyTo(removeButton);
		removeButton.setText(Messages.InlineFeatureEditor_2);

		new Label(controlButtons, SWT.NONE);

		final Button upButton = new Button(controlButtons, SWT.PUSH);
		GridDataFactory.fillDefaults()
				.applyTo(upButton);
		upButton.setText(Messages.InlineFeatureEditor_3);

		final Button downButton = new Button(controlButtons, SWT.PUSH);
		GridDataFactory.fillDefaults()
				.applyTo(downButton);
		downButton.setText(Messages.InlineFeatureEditor_4);

		// The down button gets fresh layout data that fills both ways, replacing what the factory
		// set just above.
		GridData downButtonGridData = new GridData();
		downButtonGridData.verticalAlignment = GridData.FILL;
		downButtonGridData.horizontalAlignment = GridData.FILL;
		downButton.setLayoutData(downButtonGridData);

		// selection group
		Composite featureComposite = new Composite(comp, SWT.BORDER);
		GridDataFactory.fillDefaults()
				.hint(parent.getParent().getParent().getParent().getBounds().width / 5, SWT.DEFAULT)
				.grab(true, true)
				.applyTo(featureComposite);
		GridLayoutFactory.fillDefaults()
				.applyTo(featureComposite);
		final Table featureTable = new Table(featureComposite, SWT.MULTI);
		featureTable.setData(RWT.CUSTOM_VARIANT, "noBorder");
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(featureTable);
		final TableViewer selectedTableViewer = new TableViewer(featureTable);
		selectedTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		selectedTableViewer.setLabelProvider(labelProvider);
		// The listener refreshes the right-hand table on any change, so add, remove and move need
		// no direct viewer calls.
		this.values = new WritableList();
		values.addChangeListener(new IChangeListener() {
			@Override
			public void handleChange(ChangeEvent event) {
				selectedTableViewer.refresh();
			}

		});
		selectedTableViewer.setInput(values);

		if (choiceTableViewer != null) {
			choiceTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent event) {
					// Double-clicking a choice runs the add button's listeners, and only while
					// that button is enabled.
					if (addButton.isEnabled()) {
						addButton.notifyListeners(SWT.Selection, null);
					}
				}
			});
			selectedTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent event) {
					if (removeButton.isEnabled()) {
						removeButton.notifyListeners(SWT.Selection, null);
					}
				}
			});
		}

		upButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) selectedTableViewer.getSelection();
				// minIndex grows by one for each selected item, so items already packed at the top
				// stay put. Every other item swaps with its upper neighbour. Example: values
				// [A,B,C] with B and C selected gives [B,C,A]. With A and C selected it gives
				// [A,C,B].
				// The rows are walked from the top, whatever order they were selected in.
				int minIndex = 0;
				for (int index = 0; index < values.size(); index++) {
					if (selection.toList().contains(values.get(index))) {
						// The list's move takes the old index first, so this shifts the upper
						// neighbour down into the selected row's place, which lifts the selected
						// row by one. Rows are matched by equals, so with duplicates every copy
						// equal to a selected value moves.
						values.move(Math.max(index - 1, minIndex++), index);
					}
				}
			}
		});

		downButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) selectedTableViewer.getSelection();
				// Walks the rows from the bottom (whatever order they were selected in), so
				// neighbouring selected rows move together, and rows packed at the bottom stay put.
				int maxIndex = values.size() - 1;
				for (int index = values.size() - 1; index >= 0; index--) {
					if (selection.toList().contains(values.get(index))) {
						// Same trick as up: the lower neighbour moves up into the selected row's
						// slot. Example: [A,B,C] with A selected moves B from 1 to 0, giving
						// [B,A,C]; with B and C selected, both calls move a row onto itself and
						// the list stays the same.
						values.move(Math.min(index + 1, maxIndex--), index);
					}
				}
			}
		});

		addButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				if (choiceTableViewer != null) {
					IStructuredSelection selection = (IStructuredSelection) choiceTableViewer.getSelection();
					Iterator<?> i = selection.iterator();
					while (i.hasNext()) {
						Object value = i.next();
						// When unique is false the same value can be added more than once; when
						// true, values already present are skipped.
						if (!unique || !values.contains(value)) {
							values.add(value);
						}
					}
					// The rows just added are then selected on the right-hand side, so up or down
					// can act on them next.
					selectedTableViewer.setSelection(selection);
				}
			}
		});

		removeButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection) selectedTableViewer.getSelection();
				Object firstValue = null;
				Iterator<?> i = selection.iterator();
				while (i.hasNext()) {
					Object value = i.next();
					if (firstValue == null) {
						firstValue = value;
					}
					// Removes by equals, so only the first equal entry goes for each selected
					// value.
					values.remove(value);
				}
				// After removal the first remaining row is selected, whichever rows were removed;
				// an empty list leaves nothing selected.
				if (!values.isEmpty()) {
					selectedTableViewer.setSelection(new StructuredSelection(values.get(0)));
				}
				if (choiceTableViewer != null) {
					// The removed values are selected in the choice table, so pressing add again
					// puts them back.
					choiceTableViewer.setSelection(selection);
				}
			}
		});
	}

}
