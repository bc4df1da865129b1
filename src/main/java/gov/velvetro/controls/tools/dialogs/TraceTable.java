/*
 * A dialog that is also its own TableModel, showing a trace held as a flat array of (argument,
 * value) pairs, with a "used" checkbox on each row. setData and setStartTime replace the state and
 * fire a whole-table event, so the JTable rebuilds its columns. With a start time set, the
 * argument is read as seconds after it, and an extra column shows it as a formatted date. getData
 * returns only the checked pairs. Right-clicking a column asks for a target, then selects and
 * scrolls to the matching row. The print and e-mail buttons pass the dialog itself, as the model,
 * to PrintTable and EMailTable.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.tools.dateUtils.FlexibleDateParser;
import gov.velvetro.controls.tools.email.EMailTable;
import gov.velvetro.controls.tools.print.PrintTable;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TraceTable extends JDialog implements TableModel {
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JButton ok = new JButton();
	JButton print = new JButton();
	JButton send = new JButton();
	JTable table = new JTable();
	/**
	 * Owner used as the parent of the search prompts and of the e-mail dialog; it stays null when
	 * the no-argument constructor is used.
	 */
	Frame frame = null;

	/**
	 * Constructs TraceTable
	 * 
	 * 
	 */
	public TraceTable() {
		// The cast picks the JDialog(Frame) constructor, giving the dialog no owner.
		super((Frame) null);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		table.setModel(this);
		// Column 0 reports Boolean.class, so this checkbox editor is what lets the user toggle
		// "used" in place.
		table.setDefaultEditor(Boolean.class, new DefaultCellEditor(
				new JCheckBox()));
	}

	/**
	 * Constructs TraceTable
	 * 
	 * @param parent
	 *            a Frame
	 * @param title
	 *            a String
	 */
	public TraceTable(Frame parent, String title) {
		super(parent);
		frame = parent;
		setTitle(title);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		table.setModel(this);
		// The size is set only here; the no-argument constructor leaves the dialog at its default
		// size.
		setSize(600, 400);
	}

	/**
	 * Method jbInit
	 * 
	 * 
	 * @exception Exception
	 * 
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(gridBagLayout1);
		ok.setText("ok");
		ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok_actionPerformed(e);
			}
		});
		print.setText("print");
		print.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				print_actionPerformed(e);
			}
		});
		send.setText("send by e-mail");
		send.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send_actionPerformed(e);
			}
		});
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				this_windowClosed(e);
			}

			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		modify.setText("modify trace");
		saveCSV.setText("save");
		saveCSV.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCSV_actionPerformed(e);
			}
		});
		table.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				table_mouseClicked(e);
			}
		});
		// The scroll pane spans all six grid columns of row 0. The five buttons sit in row 1 in
		// the order ok, modify, save, print, send, and each takes equal extra width.
		getContentPane().add(
				jScrollPane1,
				new GridBagConstraints(0, 0, 6, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		jScrollPane1.getViewport().add(table, null);
		getContentPane().add(
				ok,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
		getContentPane().add(
				print,
				new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
		getContentPane().add(
				send,
				new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
		getContentPane().add(
				modify,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
		getContentPane().add(
				saveCSV,
				new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(3, 3, 3, 3), 0, 0));
	}

	/**
	 * Created on the first addTableModelListener, so a model with no listeners keeps it null, and
	 * firing then does nothing.
	 */
	transient ArrayList listeners = null;

	/**
	 * Method removeTableModelListener
	 * 
	 * 
	 * @param listener
	 *            a TableModelListener
	 * 
	 */
	public void removeTableModelListener(TableModelListener listener) {
		if (listeners != null) listeners.remove(listener);
	}

	/**
	 * Method addTableModelListener
	 * 
	 * 
	 * @param listener
	 *            a TableModelListener
	 * 
	 */
	public void addTableModelListener(TableModelListener listener) {
		if (listeners == null) listeners = new ArrayList();
		listeners.add(listener);
	}

	/**
	 * Method distributeEvent
	 * 
	 * 
	 * @param event
	 *            a TableModelEvent
	 * 
	 */
	public void distributeEvent(TableModelEvent event) {
		// Listeners are notified in the order they were added.
		if (listeners != null) for (int i = 0; i < listeners.size(); i++)
			((TableModelListener) listeners.get(i)).tableChanged(event);
	}

	/**
	 * Row i keeps its argument or time in data[2*i] and its value in data[2*i+1]; with an odd
	 * length, the last element belongs to no row.
	 */
	double[] data = null;
	/**
	 * One flag per row, parallel to the pairs in data.
	 */
	boolean[] used = null;
	public JButton modify = new JButton();

	/**
	 * Method setData
	 * 
	 * 
	 * @param data
	 *            an array of double
	 * 
	 */
	public void setData(double[] data) {
		this.data = data;
		if (data != null) {
			// Every row starts as used; for example, 6 doubles give 3 rows, all checked.
			used = new boolean[data.length / 2];
			Arrays.fill(used, true);
		}
		fireWholeTableChanges();
	}

	/**
	 * Method getData
	 * 
	 * 
	 * @return an array of double
	 * 
	 */
	public double[] getData() {
		// Counts the checked rows first; when all are checked, the caller gets the same array back
		// rather than a copy.
		int cnt = 0;
		for (int i = 0; i < used.length; i++)
			if (used[i]) cnt++;
		if (cnt == used.length) return data;
		// Compacts the checked pairs in order; for example, data {0,5, 1,6, 2,7} with used
		// {true,false,true} gives {0,5, 2,7}.
		double[] newD = new double[cnt * 2];
		cnt = 0;
		for (int i = 0; i < used.length; i++)
			if (used[i]) {
				newD[2 * cnt] = data[2 * i];
				newD[2 * cnt + 1] = data[2 * i + 1];
				cnt++;
			}
		return newD;
	}

	/**
	 * Method fireWholeTableChanges
	 * 
	 * 
	 */
	public void fireWholeTableChanges() {
		// A first row of HEADER_ROW marks a structure change, which makes the JTable query the
		// column count and names again.
		distributeEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW,
				(data == null) ? 0 : data.length / 2, TableModelEvent.ALL_COLUMNS));
	}

	/**
	 * Method fireColumnChanges
	 * 
	 * 
	 * @param column
	 *            an int
	 * 
	 */
	public void fireColumnChanges(int column) {
		distributeEvent(new TableModelEvent(this, 0,
				(data == null) ? 0 : data.length / 2, column));
	}

	/**
	 * Method fireRowChanges
	 * 
	 * 
	 * @param row
	 *            an int
	 * 
	 */
	public void fireRowChanges(int row) {
		// Rows past the end, or any row while data is null, send no event.
		if ((data == null)||(row >= data.length / 2)) return;
		distributeEvent(new TableModelEvent(this, row));
	}

	/**
	 * -1 means no start time: 3 columns (used, argument, value). Any other value is epoch
	 * milliseconds and gives 4 columns (used, seconds, date text, value).
	 */
	long startTime = -1l;

	/**
	 * Method setStartTime
	 * 
	 * 
	 * @param time
	 *            a long
	 * 
	 */
	public void setStartTime(long time) {
		startTime = time;
		// A whole-table event is needed because the column count and names depend on startTime.
		fireWholeTableChanges();
	}

	/**
	 * Method getStartTime
	 * 
	 * 
	 * @return a long
	 * 
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Method fireTableCellChanges
	 * 
	 * 
	 * @param row
	 *            an int
	 * @param column
	 *            an int
	 * 
	 */
	public void fireTableCellChanges(int row, int column) {
		// Only columns 0 and 1 are reported as changed; higher columns send no event.
		if ((data == null)||(row >= data.length / 2)||(column >= 2)) return;
		distributeEvent(new TableModelEvent(this, row, row, column,
				TableModelEvent.UPDATE));
	}

	String pattern = "MM/dd/yyyy HH:mm:ss SSS 'ms'";
	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
	JButton saveCSV = new JButton();

	/**
	 * Method getValueAt
	 * 
	 * 
	 * @param row
	 *            an int
	 * @param column
	 *            an int
	 * 
	 * @return an Object
	 * 
	 */
	public Object getValueAt(int row, int column) {
		// Column 2 means the value when there is no start time, and the date text when there is
		// one.
		if ((data == null)||(row >= data.length / 2)||(column > 3)) return null;
		switch (column) {
			case 0 : return new Boolean(used[row]);
			case 1 : return new Double(data[row * 2]);
			case 2 : {
				if (startTime == -1L) return new Double(data[row * 2 + 1]);
				// The argument is taken as seconds: startTime 1000 with argument 1.5 formats the
				// moment 1000 + 1500 ms.
				return sdf.format(new Date(startTime + (long) (data[row * 2]
						* 1000.0)));
			}
			case 3 : return new Double(data[row * 2 + 1]);
		}
		return null;
	}

	/**
	 * Method getRowCount
	 * 
	 * 
	 * @return an int
	 * 
	 */
	public int getRowCount() {
		return (data == null) ? 0 : data.length / 2;
	}

	/**
	 * Method getColumnCount
	 * 
	 * 
	 * @return an int
	 * 
	 */
	public int getColumnCount() {
		// This must agree with getColumnName and getColumnClass, which switch on the same
		// startTime flag.
		return (startTime == -1L) ? 3 : 4;
	}

	/**
	 * Method setValueAt
	 * 
	 * 
	 * @param value
	 *            an Object
	 * @param row
	 *            an int
	 * @param column
	 *            an int
	 * 
	 */
	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			// Only the used flag is writable; no model event is fired, since the JTable that
			// called this repaints the edited cell itself.
			used[row] = ((Boolean) value).booleanValue();
			pln("Set " + row + " to " + ((Boolean) value).booleanValue());
		}
	}

	/**
	 * Method isCellEditable
	 * 
	 * 
	 * @param row
	 *            an int
	 * @param column
	 *            an int
	 * 
	 * @return a boolean
	 * 
	 */
	public boolean isCellEditable(int row, int column) {
		return (column == 0);
	}

	/**
	 * Method getColumnName
	 * 
	 * 
	 * @param column
	 *            an int
	 * 
	 * @return a String
	 * 
	 */
	public String getColumnName(int column) {
		switch (column) {
			case 0 : return "used";
			case 1 : return (startTime == -1L) ? "argument (X)" : "time (seconds)";
			case 2 : return (startTime == -1L) ? "value" : "time(text)";
			case 3 : return "value";
		}
		return null;
	}

	/**
	 * Method getColumnClass
	 * 
	 * 
	 * @param column
	 *            an int
	 * 
	 * @return a Class
	 * 
	 */
	public Class getColumnClass(int column) {
		switch (column) {
			case 0 : return Boolean.class;
			// Column 2 holds the formatted date String in time mode; every other non-Boolean
			// column is a Double.
			case 2 : return (startTime == -1L) ? Double.class : String.class;
		}
		return Double.class;
	}

	/**
	 * Method ok_actionPerformed
	 * 
	 * 
	 * @param e
	 *            an ActionEvent
	 * 
	 */
	void ok_actionPerformed(ActionEvent e) {
		// Clearing data makes getRowCount return 0 after the dialog is hidden.
		data = null;
		hide();
	}

	/**
	 * Method print_actionPerformed
	 * 
	 * 
	 * @param e
	 *            an ActionEvent
	 * 
	 */
	void print_actionPerformed(ActionEvent e) {
		PrintTable.printTableAsText(this);
	}

	/**
	 * Method send_actionPerformed
	 * 
	 * 
	 * @param e
	 *            an ActionEvent
	 * 
	 */
	void send_actionPerformed(ActionEvent e) {
		// The content pane is passed as the component EMailTable works with, together with this
		// dialog as the table model.
		EMailTable.send(frame, this, (JComponent) getContentPane());
	}

	/**
	 * Method this_windowClosed
	 * 
	 * 
	 * @param e
	 *            a WindowEvent
	 * 
	 */
	void this_windowClosed(WindowEvent e) {
		data = null;
		dispose();
	}

	/**
	 * Method this_windowClosing
	 * 
	 * 
	 * @param e
	 *            a WindowEvent
	 * 
	 */
	void this_windowClosing(WindowEvent e) {
		// The data is cleared as soon as closing starts; windowClosed then clears it again and
		// disposes the window.
		data = null;
	}

	/**
	 * Method saveCSV_actionPerformed
	 * 
	 * 
	 * @param e
	 *            an ActionEvent
	 * 
	 */
	void saveCSV_actionPerformed(ActionEvent e) {}

	/**
	 * Method pln
	 * 
	 * 
	 * @param s
	 *            a String
	 * 
	 */
	static void pln(String s) {
		System.out.println(s);
	}

	/**
	 * Method table_mouseClicked
	 * 
	 * 
	 * @param e
	 *            a MouseEvent
	 * 
	 */
	void table_mouseClicked(MouseEvent e) {
		// Only right-button clicks start a search; left clicks are left to normal selection and
		// editing.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) return;
		table.rowAtPoint(e.getPoint());
		int col = table.columnAtPoint(e.getPoint());
		double value;
		int newRow = -1;
		// Searches by position use the argument column, or the date-text column when a start time
		// is set.
		if (((startTime != -1L) && (col == 2)) || (col == 1)) {
			if (col != 1) {
				String ret = JOptionPane.showInputDialog(frame,
						"Input desired date", "Trace Table",
						JOptionPane.PLAIN_MESSAGE);
				if (ret == null) return;
				long time = new FlexibleDateParser().parse(ret);
				// The parsed date is turned into seconds after startTime: 2500 ms after it gives
				// 2.5.
				value = 1e-3 * (time - startTime);
			} else {
				NumberField nf = new NumberField(10);
				if (JOptionPane.showConfirmDialog(frame, nf,
						"Input desired time in seconds",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
				value = nf.doubleValue();
			}
			// Values outside the range clamp to the first or the last row; the search in between
			// assumes the arguments are ascending.
			if (value < data[0]) // smaller then first
				newRow = 0;
			else if (value > data[data.length - 2]) //bigger then last
				newRow = getRowCount() - 1;
			else {//median
				int mx = getRowCount() - 1;
				int mn = 0;
				while (mx > mn) {
					// Binary search for the first row whose argument is at least value. For
					// arguments {0,1,2,3} and value 1.5: mid 1 (1 < 1.5) gives mn 2; mid 2 (2 not
					// < 1.5) gives mx 2; the result is row 2.
					int mid = (mx + mn) / 2;
					if (data[mid * 2] < value)
						mn = mid + 1;
					else
						mx = mid;
				}
				newRow = mn;
			}
		} else if ((col == 3) || (col == 2)) {
			String ret = JOptionPane.showInputDialog(frame,
					"Input expression for value.\n\"<0.5\" means,"
							+ " that you want to search for value<0.5\n"
							+ "Signs \"<\", \"<=\", \">\", \">=\", "
							+ "\"~\"(approximatly equal - \nchoose the closest value) are available",
					"Trace Table", JOptionPane.PLAIN_MESSAGE);
			if (ret == null) return;
			ret = ret.trim();
			// Action codes: 0 is closest ("~" or no prefix), 1 is "<=", 2 is ">=", 3 is "<" and 4
			// is ">".
			int action = 0;
			// Two-character prefixes are tested before "<" and ">"; otherwise "<=0.5" would be
			// read as "<" followed by "=0.5".
			if (ret.startsWith("<=")) {
				action = 1;
				ret = ret.substring(2);
			} else if (ret.startsWith(">=")) {
				action = 2;
				ret = ret.substring(2);
			} else if (ret.startsWith("<")) {
				action = 3;
				ret = ret.substring(1);
			} else if (ret.startsWith(">")) {
				action = 4;
				ret = ret.substring(1);
			} else if (ret.startsWith("~")) {
				action = 0;
				ret = ret.substring(1);
			}
			double valueToSearch = Double.parseDouble(ret);
			if (Double.isNaN(valueToSearch) || Double.isInfinite(valueToSearch))
				return;// check on all different representations of NaN
			int r1 = 0;
			boolean f = true;
			// The search runs from the selected row, or from row 0, down to the last row.
			if (table.getSelectedRow() != -1) {
				r1 = table.getSelectedRow();
			}
			// The starting row seeds the closest-match search, so "~" always lands on some row.
			double minValue = Math.abs(data[r1 * 2 + 1] - valueToSearch);
			newRow = r1;
			for (; r1 < getRowCount(); r1++)
				if (f) switch (action) {
					case 0 : {
						// The strict comparison keeps the earliest row when distances tie.
						if (Math.abs(valueToSearch - data[2 * r1 + 1]) < minValue) {
							newRow = r1;
							minValue = Math.abs(valueToSearch - data[2 * r1
									+ 1]);
						}
						break;
					}
					case 1 : {
						// For comparison operators, the first row from the start that matches
						// wins, and f is cleared so later rows are skipped.
						if (data[2 * r1 + 1] <= valueToSearch) {
							newRow = r1;
							f = false;
						}
						break;
					}
					case 2 : {
						if (data[2 * r1 + 1] >= valueToSearch) {
							newRow = r1;
							f = false;
						}
						break;
					}
					case 3 : {
						if (data[2 * r1 + 1] < valueToSearch) {
							newRow = r1;
							f = false;
						}
						break;
					}
					case 4 : {
						if (data[2 * r1 + 1] > valueToSearch) {
							newRow = r1;
							f = false;
						}
						break;
					}
					default :
				}
			// "~" always finds a row, so only the comparison operators can report a failure.
			if (f && (action != 0))
				JOptionPane.showMessageDialog(frame,
						"Cannot find it ...", "Trace Table",
						JOptionPane.PLAIN_MESSAGE, null);
		}
		if (newRow != -1) {
			table.setRowSelectionInterval(newRow, newRow);
			JScrollBar jb = jScrollPane1.getVerticalScrollBar();
			long mn = jb.getMinimum();
			// Scrolls in proportion to the row index: minimum 0, maximum 1000 and row 25 of 100
			// give 250. The long arithmetic keeps the product from overflowing int.
			jb.setValue((int) (mn + (jb.getMaximum() - mn) * newRow
					/ getRowCount()));
			jScrollPane1.repaint();
		}
	}
}
