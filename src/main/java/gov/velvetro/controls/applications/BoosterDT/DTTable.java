/*
 * Shows downtime log entries in a sortable, read-only five-column table and builds a summary
 * report for them. updateTable stamps the request, then a SwingWorker fetches raw log lines over
 * HTTP and totals every entry's hours into allDuration in the background. On the event thread,
 * done() reads include/exclude criteria per selected category from the database, cuts each
 * fixed-column line into a row, keeps rows that pass the duration limit and criteria, and writes
 * an HTML report to the frame's editor pane. The tableUpdateTime stamp lets only the newest
 * request fill the table. A right-click popup searches or copies selected rows, and one shared
 * renderer formats dates and hour values.
 */
package gov.velvetro.controls.applications.BoosterDT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Model column indices 0 to 4 are fixed as Log, Start, Duration, System and Text; searching,
 * copying, filtering and rendering all address cells by these indices.
 */
public class DTTable extends JTable {

	// *****************************************************************
	// TABLE FEATURES: INSTANCE VARIABLES

	private DefaultTableModel tableModel = new DefaultTableModel();
	/**
	 * Formats hours to three decimals, e.g. 0.25 becomes "0.250"; copying, the report and the
	 * renderer all use it.
	 */
	private DecimalFormat durationDecimalFormat = new DecimalFormat(
			"#0.000");
	/**
	 * The filter in done() declares local arrays with these same names, so references to
	 * includeFields and excludeFields inside that method reach the locals.
	 */
	public Object includeFields[][];
	public Object excludeFields[][];
	public Double durationTime;
	/**
	 * Sum of the hours of the entries processed for the first selected category; done() uses it as
	 * the denominator for the booster percentage.
	 */
	protected double boosterDuration;
	/**
	 * Sum of the hours of every fetched entry for the whole range, before any filtering; it is the
	 * denominator for the total-down-time percentage.
	 */
	protected double allDuration;
	/**
	 * Holds the stamp of the latest updateTable call; a worker whose own stamp no longer matches
	 * discards its results.
	 */
	public Date tableUpdateTime = new Date();
	/**
	 * Supplies the stored criteria rows for each log category through getLogItem.
	 */
	private DTDBAccess dbAccess = new DTDBAccess();
	/**
	 * One renderer instance serves every cell, so it must set all of its state on each call.
	 */
	private CellRenderer cellRenderer = new CellRenderer();

	// *****************************************************************

	// *****************************************************************
	// TABLE FEATURES: CONSTRUCTOR

	public DTTable() {

		super();

		// Identifiers are set before the model is attached so the column model already has five
		// columns when the widths below are set.
		tableModel.setColumnIdentifiers(new Object[] { "Log", "Start",
				"Duration", "System", "Text" });
		setModel(tableModel);

		// Define column dimensions
		getColumnModel().getColumn(0).setPreferredWidth(10);
		// Preferred widths act as relative shares when the table resizes its columns, giving the
		// Text column the largest part.
		getColumnModel().getColumn(1).setPreferredWidth(80);
		getColumnModel().getColumn(2).setPreferredWidth(10);
		getColumnModel().getColumn(3).setPreferredWidth(10);
		getColumnModel().getColumn(4).setPreferredWidth(150);

		setFillsViewportHeight(true);
		setDragEnabled(false);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setToolTipText("");
		// With reordering off, view column indices stay equal to model indices, which the
		// index-based code in this class depends on.
		getTableHeader().setReorderingAllowed(false);

		// The sorter gets explicit comparators for the Start (Date) and Duration (Double) columns,
		// so these cells must hold those types.
		Comparator<Date> myTimeComparator = new Comparator<Date>() {
			@Override
			public int compare(Date date1, Date date2) {
				return date1.compareTo(date2);
			}
		};
		Comparator<Double> myDurationComparator = new Comparator<Double>() {
			@Override
			public int compare(Double duration1, Double duration2) {
				return duration1.compareTo(duration2);
			}
		};

		// Sorting changes only the view order, so code that walks model rows converts each index
		// with convertRowIndexToView before selecting.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(
				getModel());
		sorter.setComparator(1, myTimeComparator);
		sorter.setComparator(2, myDurationComparator);
		setRowSorter(sorter);

		// Define key strokes for paste and copy
		KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				ActionEvent.CTRL_MASK);
		// Ctrl+C and Ctrl+V are bound to the action key "none" in the focused input map, which
		// overrides the table's default bindings for those keystrokes.
		KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V,
				ActionEvent.CTRL_MASK);
		String emptyAction = "none";
		InputMap inputMap = getInputMap();
		inputMap.put(copyKeyStroke, emptyAction);
		inputMap.put(pasteKeyStroke, emptyAction);

		// Define action for copy key stroke
		getActionMap().put("copy", new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				copyTableRows(false);
			}
		});

		// *****************************************************************
		// MOUSE RIGHT CLICK

		final JPopupMenu tablePopup = createTablePopupMenu();
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					tablePopup.show(event.getComponent(),
							event.getX(), event.getY());
				}
			}
		});

	}

	// *****************************************************************

	// *****************************************************************
	// MOUSE RIGHT CLICK

	private JPopupMenu createTablePopupMenu() {

		// POPUP MENU
		final JPopupMenu tablePopup = new JPopupMenu();

		// SEARCH MENU
		JMenuItem textField = new JMenuItem();
		// A plain menu item is used as a container so the search text field can sit inside a
		// submenu.
		textField.setLayout(new BorderLayout(0, 0));
		textField.setPreferredSize(new Dimension(100, 21));

		// MENU ITEM WITH TEXT FIELD FOR TEXT SEARCH
		final JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BorderLayout(0, 0));
		final JTextField searchTextField = new JTextField("", 25);
		// Enter runs the text search with the field's current text and then hides the whole popup.
		searchTextField.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					searchTableText(searchTextField.getText());
					tablePopup.setVisible(false);
				}
			}

		});

		searchPanel.add(searchTextField, BorderLayout.CENTER);
		textField.add(searchPanel, BorderLayout.CENTER);
		textField.setVisible(true);

		JMenu textSearchMenu = new JMenu("For Text String");
		textSearchMenu.add(textField);
		textSearchMenu.setVisible(true);

		// Selects every row that shares its start time and text with another row.
		JMenuItem duplicateMenuItem = new JMenuItem("For Duplicate Entries");
		duplicateMenuItem.setVisible(true);
		duplicateMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				searchTableDuplicates();
			}
		});

		JMenu searchMenu = new JMenu("Search ");
		searchMenu.setVisible(true);
		searchMenu.add(textSearchMenu);
		searchMenu.add(duplicateMenuItem);
		tablePopup.add(searchMenu);

		// COPY MENU
		JMenuItem textMenuItem = new JMenuItem("As Text");
		textMenuItem.setVisible(true);
		textMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				copyTableRows(false);
			}
		});

		JMenuItem htmlMenuItem = new JMenuItem("As HTML");
		htmlMenuItem.setVisible(true);
		htmlMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				copyTableRows(true);
			}
		});

		JMenu copyMenu = new JMenu("Copy Selection ");
		copyMenu.setVisible(true);
		copyMenu.add(textMenuItem);
		copyMenu.add(htmlMenuItem);
		tablePopup.add(copyMenu);

		return tablePopup;

	}

	// *****************************************************************

	// *****************************************************************
	// MOUSE RIGHT CLICK

	private void copyTableRows(Boolean copyHTML) {

		// Get components of table
		StringBuffer stringBuffer = new StringBuffer();
		// Each selected row becomes five tab-separated fields ending in a newline, e.g. a duration
		// of 0.5 is written as "0.500 hrs". getSelectedRows and getValueAt both use view indices,
		// so rows come out in the displayed sort order. Column 1 must hold a Date and column 2 a
		// Double for the casts.
		if (!copyHTML) {
			// With no selection the loop body never runs, so the clipboard receives an empty
			// string here, or a header-only table in the HTML branch.
			for (int i = 0; i < this.getSelectedRowCount(); i++) {
				int row = this.getSelectedRows()[i];
				stringBuffer
						.append(this.getValueAt(row, 0) + "\t");
				stringBuffer
						.append(BoosterDT.normalDateOutFormat
								.format((Date) this.getValueAt(row, 1))
								+ "\t");
				stringBuffer
						.append(this.durationDecimalFormat
								.format((Double) this.getValueAt(row, 2))
								+ " hrs\t");
				stringBuffer
						.append(this.getValueAt(row, 3) + "\t");
				stringBuffer.append(this.getValueAt(row, 4) + "\n");
			}
		} else if (copyHTML) {
			// The HTML form writes a header row of bold, centred column names, then one row per
			// selected row, with the same date and duration formatting as the text form.
			stringBuffer.append("<table border=1>");
			stringBuffer.append("<tr>");
			stringBuffer
					.append("<td align=center><b>"
							+ this.getColumnName(0) + "</b></td>");
			stringBuffer
					.append("<td align=center><b>"
							+ this.getColumnName(1) + "</b></td>");
			stringBuffer
					.append("<td align=center><b>"
							+ this.getColumnName(2) + "</b></td>");
			stringBuffer
					.append("<td align=center><b>"
							+ this.getColumnName(3) + "</b></td>");
			stringBuffer
					.append("<td align=center><b>"
							+ this.getColumnName(4) + "</b></td>");
			stringBuffer.append("</tr>");
			for (int i = 0; i < this.getSelectedRowCount(); i++) {
				int row = this.getSelectedRows()[i];
				stringBuffer.append("<tr>");
				stringBuffer
						.append("<td>" + this.getValueAt(row, 0)
								+ "</td>");
				stringBuffer
						.append("<td>"
								+ BoosterDT.normalDateOutFormat
										.format((Date) this.getValueAt(
												row, 1)) + "</td>");
				stringBuffer
						.append("<td>"
								+ this.durationDecimalFormat
										.format((Double) this.getValueAt(
												row, 2)) + " hrs" + "</td>");
				stringBuffer
						.append("<td>" + this.getValueAt(row, 3)
								+ "</td>");
				stringBuffer
						.append("<td>" + this.getValueAt(row, 4)
								+ "</td>");
				stringBuffer.append("</tr>");
			}
			stringBuffer.append("</table>");
		}

		// Create and set system clipboard
		Clipboard systemClipboard = Toolkit.getDefaultToolkit()
				.getSystemClipboard();
		Transferable stringSelection = new StringSelection(
				stringBuffer.toString());
		// A null owner means no callback is made when another program replaces the clipboard
		// contents.
		systemClipboard.setContents(stringSelection, null);

	}

	/**
	 * Selects every row whose Text column contains searchText, ignoring case; an existing
	 * selection is cleared first.
	 */
	private void searchTableText(String searchText) {

		// Clear current selection to start new selection
		getSelectionModel().clearSelection();
		getSelectionModel().removeSelectionInterval(0,
				tableModel.getRowCount() - 1);

		// Search/select through rows
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			// The match runs over model rows in model order, and each hit is converted to its view
			// index before it is selected.
			if (tableModel.getValueAt(row, 4)
					.toString()
					.toLowerCase()
					.contains(searchText.toLowerCase())) {
				getSelectionModel()
						.addSelectionInterval(
								this.convertRowIndexToView(row),
								this.convertRowIndexToView(row));
			}

		}

	}

	/**
	 * Compares every pair of model rows, which is quadratic in the row count. A row is selected
	 * when some other row has an equal start Date and the same Text string, so both members of a
	 * pair end up selected, e.g. equal rows 2 and 5 select both.
	 */
	private void searchTableDuplicates() {

		// Clear current selection to start new selection
		getSelectionModel().clearSelection();
		getSelectionModel().removeSelectionInterval(0,
				tableModel.getRowCount() - 1);

		// Search/select through rows
		for (int row1 = 0; row1 < tableModel.getRowCount(); row1++) {
			for (int row2 = 0; row2 < tableModel.getRowCount(); row2++) {
				// The row2 != row1 test stops a row from matching itself, which would otherwise
				// select every row.
				if (row2 != row1
						&& ((Date) tableModel.getValueAt(row1, 1))
								.compareTo(((Date) tableModel
										.getValueAt(row2, 1))) == 0
						&& tableModel.getValueAt(row1, 4).toString()
								.equals(tableModel.getValueAt(row2, 4).toString())) {
					getSelectionModel().addSelectionInterval(
							this.convertRowIndexToView(row1),
							this.convertRowIndexToView(row1));
				}
			}
		}

	}

	// *****************************************************************

	// *****************************************************************
	// TABLE FUNCTIONALITY: BASIC OPERATION

	// Table cells are not editable
	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell is read-only; the table is only for display, searching and copying.
		return false;
	}

	// Clear table values
	public void clearTable() {

		// Besides removing rows, this empties the report in the frame's editor pane.
		// doInBackground calls it at the start of each update.
		int rowCount = tableModel.getRowCount();
		getSelectionModel().clearSelection();
		getSelectionModel().removeSelectionInterval(0,
				tableModel.getRowCount() - 1);
		BoosterDT.controlsFrame.editorPane.setText("");

		// Rows are removed from the last to the first, so each removal leaves the indices still to
		// be removed unchanged.
		for (int row = rowCount - 1; row >= 0; row--) {
			tableModel.removeRow(row);
		}
		// If rows remain after the pass, the method prints a message and calls itself again until
		// the model is empty.
		rowCount = tableModel.getRowCount();
		if (rowCount > 0) {
			System.out.println("Didn't clear");
			clearTable();
		}

	}

	// Update table by reading down time log entries and filtering them with
	// the criteria stored in the database for each selected log
	public void updateTable(final Date tableUpdateTimeNew,
			final Object[] selectedItems, final String startDate,
			final String endDate) {

		// Clearing the sort keys makes newly added rows show in the order they are inserted.
		getRowSorter().setSortKeys(null);
		BoosterDT.progressBar.setIndeterminate(true);
		// Recording the stamp before the worker starts lets a later call supersede this one:
		// done() compares against this field.
		this.tableUpdateTime = tableUpdateTimeNew;

		// The background result is the list of raw log lines; all table changes happen in done()
		// on the event thread.
		SwingWorker<Vector<String>, Void> worker = new SwingWorker<Vector<String>, Void>() {

			@Override
			public Vector<String> doInBackground() {

				// Clear the table
				BoosterDT.controlsFrame.table.clearTable();

				Vector<String> logs = new Vector<String>();
				BufferedReader in;
				URLConnection con;
				Vector<String> tempBackupLogs = null;
				Vector<String> tempMainLogs = null;
				// Both totals restart at zero for each update; allDuration is built in this method
				// and boosterDuration in done().
				allDuration = 0.0;
				boosterDuration = 0.0;

				// Read down time entries from continuous log and store each
				// entry into Vector 'logs'
				if (BoosterDT.source.matches("Default")) {
					try {
						// A fixed cutover date picks the log format. A range ending at or before
						// it reads only the old-format log, a range starting at or after it reads
						// only the current log, and a range that spans it reads both, old lines
						// first. A range that starts at or after the cutover but ends at or before
						// it matches no branch and fetches nothing.
						Date firstLogWeekDate = BoosterDT.sqlDateFormat
								.parse("2013-09-16 00:00:00.0");
						Date lowerRangeDate = BoosterDT.normalDateOutFormat
								.parse(startDate);
						Date higherRangeDate = BoosterDT.normalDateOutFormat
								.parse(endDate);
						if (lowerRangeDate.compareTo(firstLogWeekDate) < 0
								&& higherRangeDate.compareTo(firstLogWeekDate) <= 0) {
							// Start and end are parsed with normalDateOutFormat and rewritten with
							// acnetDateFormat inside single quotes in the request path; each
							// response line becomes one entry in logs.
							con = new URL(
									"http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/old_format/start='"
											+ BoosterDT.acnetDateFormat
													.format(BoosterDT.normalDateOutFormat
															.parse(startDate))
											+ "'/end='"
											+ BoosterDT.acnetDateFormat
													.format(BoosterDT.normalDateOutFormat
															.parse(endDate)) + "'")
									.openConnection();
							in = new BufferedReader(new InputStreamReader(
									con.getInputStream()));
							String line1;
							while ((line1 = in.readLine()) != null) {
								logs.add(line1);
							}
						} else if (lowerRangeDate.compareTo(firstLogWeekDate) >= 0
								&& higherRangeDate.compareTo(firstLogWeekDate) > 0) {
							con = new URL(
									"http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/start='"
											+ BoosterDT.acnetDateFormat
													.format(BoosterDT.normalDateOutFormat
															.parse(startDate))
											+ "'/end='"
											+ BoosterDT.acnetDateFormat
													.format(BoosterDT.normalDateOutFormat
															.parse(endDate)) + "'")
									.openConnection();
							in = new BufferedReader(new InputStreamReader(
									con.getInputStream()));
							String line1;
							while ((line1 = in.readLine()) != null) {
								logs.add(line1);
							}
						} else if (lowerRangeDate.compareTo(firstLogWeekDate) < 0
								&& higherRangeDate.compareTo(firstLogWeekDate) > 0) {
							con = new URL(
									"http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/old_format/start='"
											+ BoosterDT.acnetDateFormat
													.format(BoosterDT.normalDateOutFormat
															.parse(startDate)) + "'/end='"
											+ BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat.parse(endDate))+ "'").openConnection();
							in = new BufferedReader(new InputStreamReader(con.getInputStream()));
							String line1;
							while ((line1 = in.readLine()) != null) {
								logs.add(line1);
							}
							// The second request uses the same full start and end as the first,
							// and its lines are appended after the old-format ones.
							con = new URL("http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/start='" + BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat.parse(startDate)) + "'/end='" + BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat.parse(endDate))+ "'").openConnection();
							in = new BufferedReader(new InputStreamReader(con.getInputStream()));
							while ((line1 = in.readLine()) != null) {
								logs.add(line1);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						BoosterDT.reportError(e, null, false);
					} catch (IOException e) {
						e.printStackTrace();
						BoosterDT.reportError(e, null, true);
					} catch (ParseException e) {
						e.printStackTrace();
						BoosterDT.reportError(e, null, true);
					}
				}

				// Calculate total system down time that will be used for
				// percentage calculations
				try {
					Date firstLogWeekDate = BoosterDT.sqlDateFormat
							.parse("2013-09-16 00:00:00.0");
					Date lowerRangeDate = BoosterDT.normalDateOutFormat
							.parse(startDate);
					Date higherRangeDate = BoosterDT.normalDateOutFormat
							.parse(endDate);
					if (lowerRangeDate.compareTo(firstLogWeekDate) < 0
							&& higherRangeDate.compareTo(firstLogWeekDate) <= 0) {
						con = new URL("http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/old_format/start='"
								+ BoosterDT.acnetDateFormat
										.format(BoosterDT.normalDateOutFormat
												.parse(startDate))
								+ "'/end='"
								+ BoosterDT.acnetDateFormat
										.format(BoosterDT.normalDateOutFormat
												.parse(endDate)) + "'").openConnection();
						in = new BufferedReader(new InputStreamReader(
								con.getInputStream()));
						String line2;
						while ((line2 = in.readLine()) != null) {
							// Characters 22 to 29 of each line hold the duration and unit, so
							// every line must be at least 29 characters long. For example " 45
							// min" gives 45/60 = 0.75 hours, "2 day" gives 48, and "1 yr" gives
							// 8760.
							String durationSet = line2.substring(22, 29)
									.trim();
							Double singleDuration = 0.0;
							try {
								// A value marked with "*" or with no known unit keeps
								// singleDuration at 0.0 and adds nothing to the total.
								if (durationSet.contains("min")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 60.0;
								} else if (durationSet.contains("hrs")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 1.0;
								} else if (durationSet.contains("day")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0;
								} else if (durationSet.contains("yr")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0 * 365.0;
								}
								allDuration += singleDuration;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								BoosterDT.reportError(
										e,
										"Tried to parseDouble string >"
												+ durationSet, false);
							}
						}
					} else if (lowerRangeDate.compareTo(firstLogWeekDate) >= 0
							&& higherRangeDate.compareTo(firstLogWeekDate) > 0) {
						// Current-format pass, using the same parsing and summing as above.
						con = new URL("http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/start='"
								+ BoosterDT.acnetDateFormat
										.format(BoosterDT.normalDateOutFormat
												.parse(startDate))
								+ "'/end='"
								+ BoosterDT.acnetDateFormat
										.format(BoosterDT.normalDateOutFormat
												.parse(endDate)) + "'").openConnection();
						in = new BufferedReader(new InputStreamReader(
								con.getInputStream()));
						String line2;
						while ((line2 = in.readLine()) != null) {
							String durationSet = line2.substring(22, 29)
									.trim();
							Double singleDuration = 0.0;
							try {
								if (durationSet.contains("min")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 60.0;
								} else if (durationSet.contains("hrs")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 1.0;
								} else if (durationSet.contains("day")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0;
								} else if (durationSet.contains("yr")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0 * 365.0;
								}
								allDuration += singleDuration;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								BoosterDT.reportError(
										e,
										"Tried to parseDouble string >"
												+ durationSet, false);
							}
						}
					} else if (lowerRangeDate.compareTo(firstLogWeekDate) < 0
							&& higherRangeDate.compareTo(firstLogWeekDate) > 0) {
						// Spanning ranges total the old-format lines first, then the
						// current-format lines from the request below.
						con = new URL("http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/old_format/start='"
								+ BoosterDT.acnetDateFormat
										.format(BoosterDT.normalDateOutFormat
												.parse(startDate)) + "'/end='"
								+ BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat
												.parse(endDate)) + "'").openConnection();
						in = new BufferedReader(new InputStreamReader(
								con.getInputStream()));
						String line2;
						while ((line2 = in.readLine()) != null) {
							String durationSet = line2.substring(22, 29)
									.trim();
							Double singleDuration = 0.0;
							try {
								if (durationSet.contains("min")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 60.0;
								} else if (durationSet.contains("hrs")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 1.0;
								} else if (durationSet.contains("day")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0;
								} else if (durationSet.contains("yr")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0 * 365.0;
								}
								allDuration = allDuration + singleDuration;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								BoosterDT.reportError(
										e,
										"Tried to parseDouble string >"
												+ durationSet, false);
							}
						}
						con = new URL("http://logserver.example/cgi-bin/acl.pl?acl=downtime_log/start='"
										+ BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat.parse(startDate)) + "'/end='"
										+ BoosterDT.acnetDateFormat.format(BoosterDT.normalDateOutFormat.parse(endDate)) + "'").openConnection();
						in = new BufferedReader(new InputStreamReader(
								con.getInputStream()));
						String line3;
						while ((line3 = in.readLine()) != null) {
							String durationSet = line3.substring(22,
									29).trim();
							Double singleDuration = 0.0;
							try {
								if (durationSet.contains("min")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 60.0;
								} else if (durationSet.contains("hrs")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) / 1.0;
								} else if (durationSet.contains("day")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0;
								} else if (durationSet.contains("yr")
										&& !durationSet.contains("*")) {
									singleDuration = Double
											.parseDouble(durationSet.split(" ")[0]) * 24.0 * 365.0;
								}
								allDuration += singleDuration;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								BoosterDT.reportError(
										e,
										"Tried to parseDouble string >"
												+ durationSet, false);
							}
						}
					}
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					BoosterDT.reportError(e1, null, false);
				} catch (IOException e1) {
					e1.printStackTrace();
					BoosterDT.reportError(e1, null, false);
				} catch (ParseException e1) {
					e1.printStackTrace();
					BoosterDT.reportError(e1, null, false);
				}

				return logs;
			}

			@Override
			public void done() {

				// done() runs on the event thread. If a newer updateTable call has changed
				// tableUpdateTime, this worker skips all table and report work.
				if (DTTable.this.tableUpdateTime.getTime() == tableUpdateTimeNew
						.getTime()) {

					// For each category query database
					for (int selectedCategoryIndex = 0; selectedCategoryIndex < selectedItems.length; selectedCategoryIndex++) {

						// The result set holds the stored criteria records for this category name.
						ResultSet set = DTTable.this.dbAccess
								.getLogItem(selectedItems[selectedCategoryIndex]
										.toString());

						Vector<Object[]> include = new Vector<Object[]>();
						Vector<Object[]> exclude = new Vector<Object[]>();
						Double durationLimit = 0.0;

						try {
							// Each record yields one include row and one exclude row: a
							// case-sensitivity flag followed by four strings with underscores
							// turned into spaces, e.g. "beam_loss" becomes "beam loss". The two
							// lists grow together, so index i in both comes from the same record.
							// durationLimit ends up as the last record's durationTime, or 0.0 if
							// there are no records.
							while (set.next()) {
								Vector<Object> temp1 = new Vector<Object>();
								temp1.add(set.getBoolean("includeCase"));
								temp1.add(set.getString("includeField0")
										.toString()
										.replace("_", " "));
								temp1.add(set.getString("includeField1")
										.toString()
										.replace("_", " "));
								temp1.add(set.getString("includeField2")
										.toString()
										.replace("_", " "));
								temp1.add(set.getString("includeField3")
										.toString()
										.replace("_", " "));
								include.add(temp1.toArray());
								Vector<Object> temp2 = new Vector<Object>();
								temp2.add(set.getBoolean("excludeCase"));
								temp2.add(set.getString("excludeField0")
										.toString()
										.replace("_", " "));
								temp2.add(set.getString("excludeField1")
										.toString()
										.replace("_", " "));
								temp2.add(set.getString("excludeField2")
										.toString()
										.replace("_", " "));
								temp2.add(set.getString("excludeField3")
										.toString()
										.replace("_", " "));
								exclude.add(temp2.toArray());
								durationLimit = set
										.getDouble("durationTime");
							}
						} catch (Exception e) {
							e.printStackTrace();
							BoosterDT.reportError(e, null, false);
						}
						// Each slot is then replaced by a record's five-element array, so the
						// second dimension given here does not shape the result.
						Object[][] includeFields = new Object[include.size()][5];
						Object[][] excludeFields = new Object[exclude.size()][5];

						// Insert vector elements into 2D array
						for (int i = 0; i < include.size(); i++) {
							includeFields[i] = include.get(i);
							excludeFields[i] = exclude.get(i);
						}

						// Wait until background process is done, and get
						// results

						Vector<String> logs = null;
						try {
							// The background work has already finished when done() runs, so get()
							// returns at once; each category works on its own copy of the line
							// list.
							logs = new Vector<String>(get());
						} catch (InterruptedException e) {
							e.printStackTrace();
							logs = null;
							BoosterDT.reportError(e, null, false);
							// A failed background run is reported and done() returns early, which
							// skips the report and leaves the progress bar indeterminate.
							return;
						} catch (ExecutionException e) {
							e.printStackTrace();
							logs = null;
							BoosterDT.reportError(e, null, false);
							return;
						}

						// Lines are walked from last to first, so the model receives rows in
						// reverse of the fetched order.
						for (int index = logs.size() - 1; index >= 0; index--) {

							Vector<Object> row = new Vector<Object>();

							// A line starting with "No" is the service's empty-result message: it
							// stops the progress bar, shows a dialog and ends this category's
							// loop.
							if (!logs.get(index).startsWith("No")) {

								// Get log name
								row.add(selectedItems[selectedCategoryIndex]
										.toString());

								// Get log date
								String log = logs.get(index);
								Date date = null;

								try {
									if (BoosterDT.source.matches("Default")) {
										// Default-source lines keep the date in characters 0 to 12
										// and the time in 13 to 22, joined with "-" and with
										// semicolons turned into colons before parsing. Backup
										// lines hold both in characters 0 to 22.
										date = BoosterDT.acnetDateFormat.parse(log
												.substring(0, 12).trim()
												+ "-"
												+ log.substring(13, 22)
														.trim()
														.replace(";", ":"));
									} else if (BoosterDT.source
											.matches("Backup")) {
										date = BoosterDT.acnetDateFormat.parse(log
												.substring(0, 22).trim()
												.replace(";", ":"));
									}
								} catch (ParseException e) {
									// A parse failure is reported and a null date is stored in the
									// Start column.
									e.printStackTrace();
									BoosterDT.reportError(e, null, false);
								}

								row.addElement(date);

								// Get log duration
								Double singleDurationDouble = 0.0;
								// This uses the same unit conversion as the totalling pass; an
								// unparsable number gives 0.0 hours.
								String singleDurationSet = log.substring(22,
										29).trim();
								try {
									if (singleDurationSet.contains("min")
											&& !singleDurationSet
													.contains("*")) {
										singleDurationDouble = Double
												.parseDouble(singleDurationSet
														.split(" ")[0]) / 60.0;
									} else if (singleDurationSet
											.contains("hrs")
											&& !singleDurationSet
													.contains("*")) {
										singleDurationDouble = Double
												.parseDouble(singleDurationSet
														.split(" ")[0]) / 1.0;
									} else if (singleDurationSet
											.contains("day")
											&& !singleDurationSet
													.contains("*")) {
										singleDurationDouble = Double
												.parseDouble(singleDurationSet
														.split(" ")[0]) * 24.0;
									} else if (singleDurationSet
											.contains("yr")
											&& !singleDurationSet
													.contains("*")) {
										singleDurationDouble = Double
												.parseDouble(singleDurationSet
														.split(" ")[0]) * 24.0 * 365.0;
									}
								} catch (NumberFormatException e) {
									singleDurationDouble = 0.0;
									e.printStackTrace();
									BoosterDT.reportError(
											e,
											"Tried to parseDouble string >"
													+ singleDurationSet, false);
								}

								// Add booster total down time
								if (selectedCategoryIndex == 0) {
									boosterDuration += singleDurationDouble;
								}

								row.addElement(singleDurationDouble);

								// Get log status
								row.addElement(log.substring(30, 37)
										.trim());

								// Get log text
								row.addElement(log.substring(38,
										log.length()).trim());

								// && binds tighter than ||, and row.size() is five here, so this
								// is true when criteria records exist and the entry meets
								// durationLimit. Entries below the limit fall to the else branch,
								// which also rejects them.
								if (includeFields.length > 0
										&& row.size() > 0
										&& singleDurationDouble >= durationLimit
										|| excludeFields.length > 0
										&& row.size() > 0
										&& singleDurationDouble >= durationLimit) {

									// A failed field check skips to the next
									// criteria set; a match on the first field
									// adds the row
									elementLoop: for (int m = includeFields.length - 1; m >= 0; m--) {
										for (int n = includeFields[m].length - 1; n >= 1; n--) {
											// A true flag compares case-sensitively and a false
											// flag compares after lower-casing both sides; the
											// four branches cover the four combinations of the
											// include and exclude flags.
											if ((Boolean) includeFields[m][0]
													&& (Boolean) excludeFields[m][0]) {
												// Example with a false include flag: include fields
												// "vacuum","null","null","null" and all exclude
												// fields "null". Fields four to two pass through
												// "null", and text "Vacuum fault" contains "vacuum"
												// at field one, so the row is added.
												if ((row.get(row.size() - 1)
														.toString()
														.contains(includeFields[m][n]
																.toString()) || includeFields[m][n]
														.toString().matches(
																"null"))
														&& (!row.get(
																row.size() - 1)
																.toString()
																.contains(excludeFields[m][n]
																		.toString()) || excludeFields[m][n]
																.toString()
																.matches("null"))) {
													// Here "null" no longer counts as a wildcard, so a
													// set whose first include field is "null" never adds
													// a row by itself.
													if (row.get(
															row.size() - 1)
															.toString()
															.contains(includeFields[m][n]
																	.toString())
															&& !row.get(
																	row.size() - 1)
																	.toString()
																	.contains(excludeFields[m][n]
																			.toString())
															&& n == 1) {
														tableModel.addRow(row);
														break elementLoop;
													}
												} else {
													break;
												}
											} else if (!(Boolean) includeFields[m][0]
													&& !(Boolean) excludeFields[m][0]) {
												if ((row.get(row.size() - 1)
														.toString()
														.toLowerCase()
														.contains(includeFields[m][n]
																.toString()
																.toLowerCase()) || includeFields[m][n]
														.toString().matches(
																"null"))
														&& (!row.get(
																row.size() - 1)
																.toString()
																.toLowerCase()
																.contains(excludeFields[m][n]
																		.toString()
																		.toLowerCase()) || excludeFields[m][n]
																.toString()
																.matches("null"))) {
													if (row.get(
															row.size() - 1)
															.toString()
															.toLowerCase()
															.contains(includeFields[m][n]
																	.toString()
																	.toLowerCase())
															&& !row.get(
																	row.size() - 1)
																	.toString()
																	.toLowerCase()
																	.contains(excludeFields[m][n]
																			.toString()
																			.toLowerCase())
															&& n == 1) {
														tableModel.addRow(row);
														break elementLoop;
													}
												} else {
													break;
												}
											} else if ((Boolean) includeFields[m][0]
													&& !(Boolean) excludeFields[m][0]) {
												if ((row.get(row.size() - 1)
														.toString()
														.contains(includeFields[m][n]
																.toString()) || includeFields[m][n]
														.toString().matches(
																"null"))
														&& (!row.get(
																row.size() - 1)
																.toString()
																.toLowerCase()
																.contains(excludeFields[m][n]
																		.toString()
																		.toLowerCase()) || excludeFields[m][n]
																.toString()
																.matches("null"))) {
													if (row.get(
															row.size() - 1)
															.toString()
															.contains(includeFields[m][n]
																	.toString())
															&& !row.get(
																	row.size() - 1)
																	.toString()
																	.toLowerCase()
																	.contains(excludeFields[m][n]
																			.toString()
																			.toLowerCase())
															&& n == 1) {
														tableModel.addRow(row);
														break elementLoop;
													}
												} else {
													break;
												}
											} else if (!(Boolean) includeFields[m][0]
													&& (Boolean) excludeFields[m][0]) {
												if ((row.get(row.size() - 1)
														.toString()
														.toLowerCase()
														.contains(includeFields[m][n]
																.toString()
																.toLowerCase()) || includeFields[m][n]
														.toString().matches(
																"null"))
														&& (!row.get(
																row.size() - 1)
																.toString()
																.contains(excludeFields[m][n]
																		.toString()) || excludeFields[m][n]
																.toString()
																.matches("null"))) {

													if (row.get(
															row.size() - 1)
															.toString()
															.toLowerCase()
															.contains(includeFields[m][n]
																	.toString()
																	.toLowerCase())
															&& !row.get(
																	row.size() - 1)
																	.toString()
																	.contains(excludeFields[m][n]
																			.toString())
															&& n == 1) {
														tableModel.addRow(row);
														break elementLoop;
													}
												} else {
													break;
												}
											}
										}
									}

								} else {

									// A category with no criteria records adds every entry that
									// meets durationLimit.
									if (singleDurationDouble >= durationLimit) {
										tableModel.addRow(row);
									}

								}
							} else {
								BoosterDT.progressBar
										.setIndeterminate(false);
								JOptionPane
										.showMessageDialog(
												BoosterDT.controlsFrame,
												"No down time entries for entered time span.",
												"Linac DownTime", -1);
								break;
							}
						}

					}

					// This check runs after all categories; with no rows at all the user gets a
					// dialog and the report pane stays empty.
					if (tableModel.getRowCount() == 0) {
						JOptionPane
								.showMessageDialog(
										BoosterDT.controlsFrame,
										"No downtime entries for entered time span that meet the search criteria in logs.",
										"Linac DownTime", -1);
					} else {

						// Create log report
						StringBuffer buffer = new StringBuffer(
								"<html><table align=left><tr><td width=25></td><td><b><font size=4 color=red><u>Report</u>:  </font></b>");

						// Category names are joined with commas, and the last name closes the
						// heading table.
						for (int n = 0; n < selectedItems.length; n++) {
							if (n == selectedItems.length - 1) {
								buffer.append("<b><font size=2.5>"
										+ selectedItems[n].toString()
										+ "</font></b></td></tr></table><br><br>");
							} else {
								buffer.append("<b><font size=2.5>"
										+ selectedItems[n].toString()
										+ ", </font></b>");
							}
						}

						buffer.append("<table align=left>");
						// The start and end shown come from the toolbar's date and time fields,
						// not from the strings passed to updateTable.
						buffer.append("<tr><td width=25></td><td>Start Date:   </td><td>"
								+ BoosterDT.controlsFrame.toolBar.dateRangeMinTextField
										.getText().trim()
								+ "   "
								+ BoosterDT.controlsFrame.toolBar.timeRangeMinTextField
										.getText().trim() + "</td></tr>");
						buffer.append("<tr><td width=25></td><td>End Date:   </td><td>"
								+ BoosterDT.controlsFrame.toolBar.dateRangeMaxTextField
										.getText().trim()
								+ "   "
								+ BoosterDT.controlsFrame.toolBar.timeRangeMaxTextField
										.getText().trim() + "</td></tr>");
						buffer.append("</table><br><br>");

						buffer.append("<table align=left>");
						// There is no row filter, so the view row count equals the number of rows
						// added.
						buffer.append("<tr><td width=25></td><td>Down Time Entries: </td><td>"
								+ getRowCount() + "</td></tr>");

						Double myDuration = 0.0;
						// Sums the Duration column of every row in the table, e.g. rows of 1.5 and
						// 0.25 hours give 1.75.
						for (int i = 0; i < getRowCount(); i++) {
							myDuration += (Double) getModel()
									.getValueAt(i, 2);
						}

						buffer.append("<tr><td width=25></td><td>Down Time:   </td><td>"
								+ DTTable.this.durationDecimalFormat
										.format(myDuration) + " hrs</td></tr>");

						// Example: 3 hours out of a boosterDuration of 12 prints "25.000 %". This
						// is double division, so a zero denominator yields a non-finite value
						// instead of an exception.
						buffer.append("<tr><td width=25></td><td>Percentage Of Booster Down Time:   </td><td>"
								+ DTTable.this.durationDecimalFormat
										.format((myDuration / DTTable.this.boosterDuration) * 100.0)
								+ " %</td></tr>");

						buffer.append("<tr><td width=25></td><td>Percentage Of Total Down Time:   </td><td>"
								+ DTTable.this.durationDecimalFormat
										.format((myDuration / DTTable.this.allDuration) * 100.0)
								+ " %</td></tr>");

						try {
							// Each endpoint is turned into whole hours by integer division of
							// milliseconds by 3,600,000 before subtracting, so partial hours are
							// dropped; 6 hours in a 48-hour span gives 12.500 %.
							buffer.append("<tr><td width=25></td><td>Percentage Of Time Span:   </td><td>"
									+ DTTable.this.durationDecimalFormat
											.format((myDuration / ((BoosterDT.normalDateOutFormat
													.parse(endDate).getTime() / 3600000L) - (BoosterDT.normalDateOutFormat
													.parse(startDate).getTime() / 3600000L))) * 100.0)
									+ " %</td></tr>");
						} catch (ParseException e) {
							e.printStackTrace();
							BoosterDT.reportError(e, null, false);
						}
						buffer.append("</table>");

						buffer.append("</html>");
						BoosterDT.controlsFrame.editorPane
								.setText(buffer.toString());
						// Moving the caret to the start scrolls the report back to its top.
						BoosterDT.controlsFrame.editorPane.setCaretPosition(0);

					}

					// The progress bar is reset only on this path; a stale worker leaves it to the
					// newer request.
					BoosterDT.progressBar.setIndeterminate(false);

				}

			}

		};

		try {
			// A start before the earliest database date shows an error, resets the minimum date
			// field and never starts the worker; otherwise the worker runs.
			if (BoosterDT.normalDateOutFormat.parse(startDate).before(
					BoosterDT.normalDateOutFormat.parse("01/01/1977   00:00:00"))) {
				JOptionPane.showMessageDialog(BoosterDT.controlsFrame,
						"Database entries begin at 01/01/1977",
						"Linac DownTime:  Error", JOptionPane.ERROR_MESSAGE);
				BoosterDT.controlsFrame.toolBar.dateRangeMinTextField
						.setText("01/01/1977");
				BoosterDT.progressBar.setIndeterminate(false);
			} else {
				worker.execute();
			}
		} catch (ParseException e) {
			// An unparsable start date is reported and no update runs.
			e.printStackTrace();
			BoosterDT.reportError(e, null, true);
		}

	}

	// *****************************************************************

	// *****************************************************************
	// TABLE FUNCTIONALITY: CHANGE DEFAULT CELL RENDERER

	// Set the new cell renderer
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Every cell uses the shared renderer, which bypasses the per-class default renderers.
		return cellRenderer;
	}

	// Set class of column
	@Override
	public Class getColumnClass(int column) {

		// The class comes from the value in row 0, so the table needs at least one row with a
		// non-null value in that column.
		return getValueAt(0, column).getClass();

	}

	/** CellRenderer */
	public class CellRenderer extends JLabel implements TableCellRenderer {

		private JTable table;
		private Boolean isSelected;

		// Get component for cell renderer, which should be a JLabel, customize
		// and return it
		@Override
		public Component getTableCellRendererComponent(JTable myTable,
				Object value, boolean selected, boolean focus, int row,
				int column) {

			table = myTable;
			isSelected = selected; // record selection

			// Without opacity the background set below would not be painted.
			setOpaque(true); // highlighting cell, so background must be opaque

			// Set font
			setFont(new Font("Arial", Font.PLAIN, 12));

			// Set background of cell - selection colour if selected or
			// focused, otherwise the table background
			if (selected || focus) {
				// Selection and focus both use the selection background; only the background
				// changes, and the foreground stays the label's own.
				setBackground(myTable.getSelectionBackground());
			} else if (!selected) {
				setBackground(myTable.getBackground());
			}

			// Set text
			if (getValueAt(row, column) instanceof Date) {
				setText(" "
						+ BoosterDT.normalDateOutFormat
								.format((Date) getValueAt(row, column)));
			} else if (getValueAt(row, column) instanceof Double) {
				setText(" "
						+ durationDecimalFormat.format((Double) getValueAt(
								row, column)) + " hrs");
			} else {
				setText(" " + getValueAt(row, column).toString());
			}

			return this;
		}

	}

	// *****************************************************************

}
