/*
 * Loads crew chief entries for the reports dialog's date range into a read-only, sortable table
 * with an entry count below it. Its last column holds a Boolean read from the chief field, while
 * the other cells hold Strings. The non-static inner table reads the dialog's start and end dates
 * and updates the panel's count label whenever updateTable runs. Until then, only the headers are
 * shown.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

/**The Crew Chief report panel that will hold the crew chief report table.
 * 
 *
 */
public class BOSDBCrewChiefReportPanel extends JPanel{
	
	private ChiefReportTable table;
	private BOSDBReportsDialog dialog;
	private JLabel reportStatisticsLabel;
	
	/**
	 * @param dialog - The main reports dialog this panel will go inside of.
	 */
	public BOSDBCrewChiefReportPanel(BOSDBReportsDialog dialog){
		super();
		this.dialog = dialog;
		setLayout(new BorderLayout(0, 0));
		
		table = new ChiefReportTable();
		JScrollPane tableScrollPane = new JScrollPane(table);
		// With no horizontal scroll bar, the six columns are squeezed to the visible width.
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(tableScrollPane, BorderLayout.CENTER);
		
		reportStatisticsLabel = new JLabel("Entry Count:  ");
		reportStatisticsLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		add(reportStatisticsLabel, BorderLayout.SOUTH);
	}
	
	
		
	/**The Table that will display the Chief entries in it.
	 * 
	 *
	 */
	public class ChiefReportTable extends JTable{
		
		/**
		 * Header order must match the rowData indexes in updateTable and the renderer indexes
		 * below.
		 */
		private String[] tableColumnNames = {"Date", "Shift", "Last Name", "First Name",
											 "ID", "Chief"
		};
				
		private ChiefReportTable(){
			super();
			setModel(createTableModel());
			setAutoCreateRowSorter(true);
			setFillsViewportHeight(true);
			setDragEnabled(false);
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// An empty, non-null tip turns on tooltip lookup, so the renderer can show tips per
			// cell.
			setToolTipText("");
			getTableHeader().setReorderingAllowed(false);
			setRowSelectionAllowed(true);
			setGridColor(Constants.COLOR_BORDERS);
			setRowHeight(25);
			// Every column, including the Boolean chief column, uses the custom renderer rather
			// than the table's default Boolean renderer.
			getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
		}
		
		private DefaultTableModel createTableModel(){
			DefaultTableModel tableModel = new DefaultTableModel();
			tableModel.setColumnIdentifiers(tableColumnNames);
			return tableModel;
		}
		
		/**To update the table so that it's in synch with the DB info. */
		public void updateTable(){
			// Rows go into a fresh model that replaces the old one after the loop, with the sorter
			// off in the meantime.
			setAutoCreateRowSorter(false);
			DefaultTableModel tableModel = new DefaultTableModel();
			tableModel.setColumnIdentifiers(tableColumnNames);
			
			// Both dates use DATE_FORMAT, the same pattern later used for each row's date cell.
			ResultSet result = BossOSchedule.main.getDBAccess().getChiefEntries(
					Constants.DATE_FORMAT.format(dialog.getStartDate().getTime()),
					Constants.DATE_FORMAT.format(dialog.getEndDate().getTime()));
			
			try {
				while(result.next()){
					Object[] rowData = new Object[6]; 
					// Reformatting from SQL_DATE_FORMAT leaves the date as a String, so it sorts
					// as text.
					rowData[0] = Constants.DATE_FORMAT.format(Constants.SQL_DATE_FORMAT.parse(result.getString("date")));
					rowData[1] = result.getString("shift"); 
					rowData[2] = result.getString("lastName");  
					rowData[3] = result.getString("firstName");
				    rowData[4] = result.getString("idNumber");
					// Under JDBC, getBoolean returns false for a SQL NULL, so missing values
					// appear as false.
					rowData[5] = result.getBoolean("chief");
				    tableModel.insertRow(tableModel.getRowCount(), rowData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				BossOSchedule.reportError(e, "Could not retrieve all or any " +
						"chief DB info.", this, true, true);
			}
			
			reportStatisticsLabel.setText("Entry Count:  " + tableModel.getRowCount());
			// The model swap rebuilds the columns and discards the renderers set in the
			// constructor, so they are reattached after it.
			setModel(tableModel);
			// Re-enabling this builds a new sorter on the new model, so a refresh clears the
			// user's sort.
			setAutoCreateRowSorter(true);
			getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
			getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
		}
		
		/**
		 * Taken from the first row, this gives Boolean for the chief column, so the sorter
		 * compares it as Booleans.
		 */
		public Class getColumnClass(int columnIndex){
			return getValueAt(0, columnIndex).getClass();
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}



	/**
	 * @return the table
	 */
	public ChiefReportTable getTable() {
		return table;
	}

}
