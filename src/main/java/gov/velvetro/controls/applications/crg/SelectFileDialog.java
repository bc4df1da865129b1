/*
 * Lists the files of a number-keyed table in a modal dialog, sorted by file number, and records
 * the file number of the row the user double-clicks. The dialog is modal and is made visible at
 * the end of the constructor, so construction blocks until the dialog is hidden. After that,
 * getSelectedFileNumber returns the chosen number, or null if no row was double-clicked. Column
 * widths are fitted to header and cell contents before the dialog is shown.
 */
package gov.velvetro.controls.applications.crg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SelectFileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTable table;
	private SelectFileTableModel tableModel;
	private Integer selectedFileNumber;
	
	public SelectFileDialog() {
		// With no table given, the file table comes from File.getFileTable().
		this("Select File", File.getFileTable());
	}
	
	public SelectFileDialog(String title) {
		this(title, File.getFileTable());
	}
	
	public SelectFileDialog(Hashtable<Integer, File> fileTable) {
		this("Select File", fileTable);
	}
	
	public SelectFileDialog(String title, Hashtable<Integer, File> fileTable) {
		setTitle(title);
		setModal(true);
		setSize( new Dimension( 800, 500 ));
		table = new JTable( tableModel = new SelectFileTableModel(fileTable) );
		getContentPane().add( new JScrollPane(table) );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		table.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked( MouseEvent e ) {
					if ( e.getClickCount () == 2 ) {
						int[] selRows = table.getSelectedRows ();
						if ( selRows.length == 1 ) {
							// No row sorter is installed, so the selected view row is also the
							// model row. Column 0 holds the Integer file number.
							selectedFileNumber = (Integer) tableModel.getValueAt(selRows[0], 0);
							setVisible(false);
						}
					}
				}
			}
		);
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		// This must run before setVisible, because the modal setVisible(true) does not return
		// until the dialog is hidden.
		initColumnSizes();
		setVisible(true);
	}
	
	/*
	 * Sets the widths of the columns to fit the header
	 * and cell contents.
	 */
	private void initColumnSizes() {
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		int totalWidth = 0;
		
		for (int j = 0; j < tableModel.getColumnCount(); j++) {
			column = table.getColumnModel().getColumn(j);
			// The header value is measured with the renderer for the column's class, falling back
			// to the header's own renderer if the table has none.
			TableCellRenderer renderer = table.getDefaultRenderer(tableModel.getColumnClass(j));
			if (renderer == null) renderer = table.getTableHeader().getDefaultRenderer();
			comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;
			cellWidth = 0;
			for (int k = 0; k < tableModel.nRows; k++) {
				comp = table.getDefaultRenderer(tableModel.getColumnClass(j))
					.getTableCellRendererComponent(table, tableModel.getValueAt(k, j), false, false, 0, j);
				cellWidth = Math.max(cellWidth, comp.getPreferredSize().width);
			}
			pln("Column " + j + " header width = " + headerWidth + " cell width = " + cellWidth);
			// Each column takes the wider of its header and its widest cell, so a 70-pixel header
			// over cells up to 110 pixels gets 110.
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
			totalWidth += column.getPreferredWidth();
		}
		// add a little just in case
		setSize( totalWidth+100, getHeight() );
	}
	
	public Integer getSelectedFileNumber() {
		if (selectedFileNumber != null) {
			return selectedFileNumber;
		}
		return null;
	}
	
	/*
	 * Table model that can be used for tables that list File information.
	 */
	public class SelectFileTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		
		final int NUM_COLS = 6;
		final int MAX_ROWS = 3000;
		final String[] columnNames = 
		{	"File Number",
			"File Name",  
			"Description",
			"Last Modified",  
			"Last Activated",
			"Active Flag" };
		/**
		 * Rows are preallocated, so the model holds up to MAX_ROWS files.
		 */
		Object[][] fileInfo = new Object[MAX_ROWS][NUM_COLS];
		int nRows;
	
		public SelectFileTableModel(Hashtable<Integer, File> fileTable) {
			// Hashtable enumeration order is not defined, which is why the rows are sorted after
			// filling.
			Enumeration<File> files = fileTable.elements();
			int row = 0;
			while (files.hasMoreElements()) {
				File f = files.nextElement();
				fileInfo[row][0] =  new Integer( f.fileNumber ) ;
				fileInfo[row][1] = f.fileTitle;
				fileInfo[row][2] = f.fileComment;
				fileInfo[row][3] = f.lastModified.toString();
				fileInfo[row][4] = f.lastActivated.toString() ;
				fileInfo[row][5] = new Integer( f.activeFlag ) ;
				row++;
			}
			nRows = row;
			sort();
		}

		public int getRowCount() {
			return nRows;
		}
	
		public int getColumnCount() {
			return NUM_COLS;
		}
	
		public String getColumnName(int col) {
			return columnNames[col];
		}
	
		public Object getValueAt(int row, int col) {
			return fileInfo[row][col];
		}
	
		public Class<? extends Object> getColumnClass(int c) {
	        // Column classes come from row 0; with no files they default to Object.
	        Object value = getValueAt(0, c);
	        return value == null ? Object.class : value.getClass();
	    }

		/**
		 * Read-only cells keep a double-click from starting a cell editor, leaving the
		 * double-click to the mouse listener.
		 */
		public boolean isCellEditable(int row, int col) {
			return (false);
		}
	
		/* 
		 * Bubble sort the data by file number. 
		 * This is a slow sort, so should not be used with large data sets.
		 */
		private void sort() {
			// Each pass moves the largest remaining file number to the end by swapping whole row
			// arrays. For example, 7, 3, 5 becomes 3, 7, 5 and then 3, 5, 7 during the first pass.
			for (int j = 0; j < nRows; j++) {
				for (int k = 0; k < nRows - j - 1; k++) {
					if (    ( (Integer)fileInfo [k] [0] ).intValue() >
							( (Integer)fileInfo [k+1] [0] ).intValue() ) {
						Object[] tmp = fileInfo [k];
						fileInfo [k]  = fileInfo [k+1];
						fileInfo [k+1] = tmp;
					}
				}
			}
		}
	}

	/**
	 * Prints the column width trace from initColumnSizes to standard output.
	 */
	public static void pln(String text) {System.out.println(text);}
}
