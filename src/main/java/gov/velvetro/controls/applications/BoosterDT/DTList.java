package gov.velvetro.controls.applications.BoosterDT;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

/**
 * List of log names with a right-click menu; selecting entries refreshes the shared table for the
 * chosen date and time range.
 */
public class DTList extends JList {
	private DefaultListModel listModel;
	/**
	 * Set by modifier clicks and cleared after each table refresh.
	 */
	protected boolean selectionChanged = false; // semaphore, if a selection change as occurred
	protected boolean shftDown = false; // for multiple selections
	protected boolean ctrlDown = false; // for multiple selections
	private DTDBAccess dbAccess = new DTDBAccess();
	public JMenuItem addMenuItem, removeMenuItem, editMenuItem, copyMenuItem;
	private JMenuItem plotMenuItem;
	protected Object selectedItem;

	/** Class to build a List GUI component.
	 *
	 */
	public DTList() {
		/* Super constructor */
		super();

		/* create the list model */
		listModel = new DefaultListModel();

		/* add the list model to the list */
		setModel(listModel);

		/* set various features of the list */
		setEnabled(true);

		setCellRenderer(new CellRenderer());

		/*
		 * set capability for multiple selections
		 */
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		setLayoutOrientation(JList.VERTICAL);

		setVisibleRowCount(-1);

		/* create a popup menu */
		final JPopupMenu listPopUp = new JPopupMenu();

		/*
		 * add an item to the menu
		 */
		addMenuItem = new JMenuItem("Add Log...");
		addMenuItem.setVisible(true);
		addMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				DTDialog dialog = new DTDialog();
				dialog.createNewLogDialog();
				dialog.setVisible(true);
			}
		});
		listPopUp.add(addMenuItem);

		/*
		 * add an item to the menu
		 */
		removeMenuItem = new JMenuItem("Remove Log(s)...");
		removeMenuItem.setVisible(true);
		removeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Only YES removes; NO, CANCEL or closing the dialog leaves everything as is.
				if (JOptionPane.showConfirmDialog(BoosterDT.controlsFrame,
						"Really? Remove Log(s)?", "Linac DownTime:  Prompt",
						JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
					// Copy the selection before removing, because each removal clears the
					// selection.
					Object[] values = getSelectedValues();
					for (int i = 0; i < values.length; i++) {
						removeListItem(values[i].toString());
					}
				}
			}
		});
		listPopUp.add(removeMenuItem);

		/*
		 * add an item to the menu
		 */
		editMenuItem = new JMenuItem("Edit Log...");
		editMenuItem.setVisible(true);
		editMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				DTDialog dialog = new DTDialog();
				// Uses the item last right-clicked, recorded by the mouse handler.
				dialog.createEditLogDialog(selectedItem.toString());
				dialog.setVisible(true);
			}
		});
		listPopUp.add(editMenuItem);

		/*
		 * add an item to the menu
		 */
		copyMenuItem = new JMenuItem("Copy Log...");
		copyMenuItem.setVisible(true);
		copyMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				DTDialog dialog = new DTDialog();
				dialog.createCopyLogDialog();
				dialog.setVisible(true);
			}
		});
		listPopUp.add(copyMenuItem);

		listPopUp.add(new JSeparator());

		/*
		 * add an item to the menu
		 */
		plotMenuItem = new JMenuItem("Plot Log(s)...");
		plotMenuItem.setVisible(true);
		plotMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				DTDialog dialog = new DTDialog();
				dialog.createNewPlotDialog();
				dialog.setVisible(true);
			}
		});
		listPopUp.add(plotMenuItem);

		/*
		 * listen for mouse actions on the list
		 */
		this.addMouseListener(new MouseAdapter() {
			/*
			 * called on mouse button up
			 */
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					/* take the item under the mouse pointer */
					selectedItem = listModel.getElementAt(locationToIndex(e
							.getPoint()));

					/* get the index of the selected items */
					int[] selectedItems = getSelectedIndices();

					/* make sure that we capture the right-clicked item */
					setSelectedValue(selectedItem, true);

					/*
					 * if an item is right-clicked and the modifier keys are
					 * presses as well, re-select all items, including the
					 * right-click item.
					 */
					if (e.isControlDown() || e.isShiftDown()) {
						// Record the modifiers held during the right-click.
						ctrlDown = e.isControlDown();
						shftDown = e.isShiftDown();
						/* prep for holding all valid selections */
						int[] tmpSelections = new int[selectedItems.length + 1];

						/* select the right-clicked item FIRST */
						tmpSelections[0] = getSelectedIndex();

						/* then select all of the other items */
						for (int i = 0; i < selectedItems.length; i++) {
							tmpSelections[i + 1] = selectedItems[i];
						}

						/* set the selections */
						setSelectedIndices(tmpSelections);
					}

					/* one item selected */
					if (getSelectedIndices().length == 1) {
						/*
						 * the 'All' type selections
						 */
						if (selectedItem.toString().matches("All")) {
							removeMenuItem.setVisible(false);
							editMenuItem.setVisible(false);
							addMenuItem.setVisible(true);
							plotMenuItem.setVisible(true);
							copyMenuItem.setVisible(false);

							listPopUp.show(e.getComponent(), e.getX(), e.getY());
						}

						/*
						 * other selection types
						 */
						else if (!selectedItem.toString().matches("All")
								&& selectedItem.toString().length() > 0) {
							removeMenuItem.setVisible(true);
							editMenuItem.setVisible(true);
							addMenuItem.setVisible(true);
							plotMenuItem.setVisible(true);
							copyMenuItem.setVisible(true);

							listPopUp.show(e.getComponent(), e.getX(), e.getY());
						}
					} else if (getSelectedIndices().length > 1) {
						editMenuItem.setVisible(false);
						addMenuItem.setVisible(true);
						plotMenuItem.setVisible(true);
						copyMenuItem.setVisible(false);

						for (int i = 0; i < getSelectedValues().length; i++) {
							if (getSelectedValues()[i].toString()
									.matches("All")) {
								// Remove is hidden if any selected entry is "All".
								removeMenuItem.setVisible(false);
								break;
							} else if (!getSelectedValues()[i].toString()
									.matches("All")
									&& i == getSelectedValues().length - 1) {
								// Remove is shown only after the last entry has been checked.
								removeMenuItem.setVisible(true);
							}
						}

						listPopUp.show(e.getComponent(), e.getX(), e.getY());
					}
				}

				/*
				 * left-clicks with modifier keys mark a pending selection
				 * change; plain left-clicks refresh the table read back
				 */
				else if ((e.getButton() == MouseEvent.BUTTON1 && e
						.isControlDown())
						|| (e.getButton() == MouseEvent.BUTTON1 && e
								.isShiftDown())) {
					// Ctrl or Shift clicks only mark the change; the table is refreshed once the
					// modifier key is released.
					selectionChanged = true;
				} else if ((e.getButton() == MouseEvent.BUTTON1
						&& !e.isControlDown() && !e.isShiftDown())) {
					Object[] selectedValues = BoosterDT.controlsFrame.list
							.getSelectedValues();
					Date today = new Date();
					// Each range bound is the trimmed date text and trimmed time text joined by
					// three spaces.
					BoosterDT.controlsFrame.table.updateTable(
							today,
							selectedValues,
							BoosterDT.controlsFrame.toolBar.dateRangeMinTextField
									.getText().trim()
									+ "   "
									+ BoosterDT.controlsFrame.toolBar.timeRangeMinTextField
											.getText().trim(),
							BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField
									.getText().trim()
									+ "   "
									+ BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField
											.getText().trim());
					selectionChanged = false;
				}
			}
		});

		/* listen for key release */
		this.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				ctrlDown = e.isControlDown();
				shftDown = e.isShiftDown();
				// Refresh only when Ctrl or Shift itself is released and a modifier click happened
				// since the last refresh.
				if (((e.getKeyCode() == KeyEvent.VK_CONTROL) && selectionChanged)
						|| ((e.getKeyCode() == KeyEvent.VK_SHIFT) && selectionChanged)) {
					Object[] selectedValues = BoosterDT.controlsFrame.list
							.getSelectedValues();
					Date today = new Date();
					BoosterDT.controlsFrame.table.updateTable(
							today,
							selectedValues,
							BoosterDT.controlsFrame.toolBar.dateRangeMinTextField
									.getText().trim()
									+ "   "
									+ BoosterDT.controlsFrame.toolBar.timeRangeMinTextField
											.getText().trim(),
							BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField
									.getText().trim()
									+ "   "
									+ BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField
											.getText().trim());
					selectionChanged = false;
				}
			}
		});

		/* add items to the list */
		addListItems();
	}

	/**
	 * Add items
	 */
	private void addListItems() {
		// The database query runs off the event thread; done() runs on the event thread, so the
		// model is filled there.
		new SwingWorker<Object[], Void>() {
			protected Object[] doInBackground() throws Exception {
				/* make a query to the database */
				ResultSet rs = dbAccess.getListItems();

				/* initialize an array to hold the DB list items */
				ArrayList<String> itemList = new ArrayList<String>();

				try {
					/* loop through the result array */
					while (rs.next()) {
						/* add each item or name to the array */
						itemList.add(rs.getString("name").toString().trim()
								.trim());
					}
				}

				catch (Exception ex) {
					ex.printStackTrace();
					BoosterDT.reportError(ex, null, false);
				}

				// If reading rows fails, the names read so far are still returned.
				return itemList.toArray();
			}

			public void done() {
				Object[] listItems = new Object[0];
				try {
					listItems = get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					BoosterDT.reportError(e, null, false);
				} catch (ExecutionException e) {
					e.printStackTrace();
					BoosterDT.reportError(e, null, false);
				}

				// Collator ordering is locale-sensitive rather than plain character order.
				Arrays.sort(listItems, Collator.getInstance());
				for (int i = 0; i < listItems.length; i++) {
					listModel.addElement(listItems[i]);
				}

				/* enable the plot button */
				BoosterDT.controlsFrame.getWidget("Plot").setEnabled(true);

				/* reset the progress bar */
				BoosterDT.progressBar.setIndeterminate(false);

				/* select the 'All' item */
				setSelectedValue("All", true);

				/* perform a read of the tables as well */
				Object[] selectedValues = BoosterDT.controlsFrame.list
						.getSelectedValues();
				Date today = new Date();
				BoosterDT.controlsFrame.table.updateTable(
						today,
						selectedValues,
						BoosterDT.controlsFrame.toolBar.dateRangeMinTextField
								.getText().trim()
								+ "   "
								+ BoosterDT.controlsFrame.toolBar.timeRangeMinTextField
										.getText().trim(),
						BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField
								.getText().trim()
								+ "   "
								+ BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField
										.getText().trim());
				selectionChanged = false;
			}
		}.execute();
	}

	/**
	 * add list item
	 *
	 * @param name
	 */
	public void addListItem(String name, Double domain, JTable reqTable,
			JTable calTable) {
		/* clear the table */
		BoosterDT.controlsFrame.table.clearTable();
		// Drops the old selection before the model is rebuilt below.
		clearSelection();

		/* add the name to the list */
		listModel.addElement(name);

		/* create a new list model array with the length of the list */
		Object[] list = new Object[listModel.getSize()];
		for (int i = 0; i < list.length; i++) {
			// Take element 0 each time and remove it, which empties the model while copying every
			// entry, so the sorted copy can be re-added without duplicates.
			list[i] = listModel.getElementAt(0);
			listModel.removeElement(list[i]);
		}
		// Same Collator ordering as the initial load, so a new name lands where a fresh start
		// would put it.
		Arrays.sort(list, Collator.getInstance());
		for (int i = 0; i < list.length; i++) {
			listModel.addElement(list[i]);
		}

		/* add the log to the database */
		dbAccess.addListItem(name.toString());

		/* add all of the table entries */
		for (int i = 0; i < reqTable.getRowCount(); i++) {
			Vector<Object> values = new Vector<Object>();
			for (int cc = 0; cc < reqTable.getColumnCount(); cc++) {
				// Null or empty cells are stored as the literal string "null".
				if (reqTable.getValueAt(i, cc) != null
						&& reqTable.getValueAt(i, cc).toString().length() > 0) {
					values.add(reqTable.getValueAt(i, cc).toString());
				} else {
					values.add("null");
				}
			}
			// calTable is read with reqTable's row count, so it needs at least as many rows.
			for (int cc = 0; cc < calTable.getColumnCount(); cc++) {
				if (calTable.getValueAt(i, cc) != null
						&& calTable.getValueAt(i, cc).toString().length() > 0) {
					values.add(calTable.getValueAt(i, cc).toString());
				} else {
					values.add("null");
				}
			}
			// Each row sends reqTable's columns followed by calTable's columns, in that order.
			dbAccess.addLogItem(name.toString(), domain, values.toArray());
		}

		// Selects the new name and scrolls it into view.
		setSelectedValue(name, true);
	}

	/**
	 * remove list item
	 *
	 * @param name
	 */
	public void removeListItem(String name) {
		// Removes the first equal entry only; does nothing if the name is absent.
		listModel.removeElement(name);

		/* remove the list item from the database */
		dbAccess.removeListItem(name);

		/* remove the log from the database */
		dbAccess.removeLogItem(name);

		/* clear the table */
		BoosterDT.controlsFrame.table.clearTable();

		clearSelection();
	}

	/**
	 * edit list item
	 *
	 * @param oldName
	 * @param newName
	 */
	public void editListItem(String oldName, String newName, Double domain,
			JTable reqTable, JTable calTable) {
		/* remove the old log */
		removeListItem(oldName);

		/* add the new one */
		addListItem(newName, domain, reqTable, calTable);
	}

	/** Class to control the cell renderer */
	private class CellRenderer extends JLabel implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			setOpaque(true);
			// Fixed 15 pixel row height; the width is the label's current width.
			setPreferredSize(new Dimension(getWidth(), 15));
			setFont(new Font("Arial", Font.PLAIN, 12));
			// Two leading spaces indent the text from the cell edge.
			setText("  " + value.toString());

			/*
			 * set the foreground color based on the type of information in
			 * the string
			 */
			if (value.toString().matches("All")) {
				// The "All" entry is drawn in red bold so it stands apart from log names.
				setForeground(Color.RED);
				setFont(new Font("Arial", Font.BOLD, 12));
			}

			else {
				setForeground(Color.BLACK);
			}

			/*
			 * set the background color based on the selection state
			 */
			if (isSelected) {
				// Selection colors follow the list's own settings.
				setBackground(DTList.this.getSelectionBackground());
			} else {
				setBackground(DTList.this.getBackground());
			}

			return this;
		}
	}
}
