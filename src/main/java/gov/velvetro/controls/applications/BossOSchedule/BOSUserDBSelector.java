/*
 * Shows the operator entries from the database in a sortable table with a tick-box column, and
 * reports which rows are ticked. The inner table builds its model once, in its constructor, from
 * BossOSchedule.main.getDBAccess().getOperatorEntries(), and only the tick column can be edited.
 * getSelectedUsers and isAUserSelected scan that column, and setOpAsSelected ticks rows by ID from
 * code.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class BOSUserDBSelector extends JPanel {
	private JScrollPane tableScrollPane;
	 /**
	  * Built once in the constructor. Nothing in this class reloads its rows.
	  */
	 private LogDBTable opsDBTable;
	
	 public BOSUserDBSelector() {
		 this.setLayout(new BorderLayout(5, 5));
		 JPanel bossPanel = new JPanel();
		 bossPanel.setLayout(new BorderLayout(5, 5));
		 bossPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		 opsDBTable = new LogDBTable();
		 tableScrollPane = new JScrollPane(opsDBTable);
		 tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		 bossPanel.add(tableScrollPane, BorderLayout.CENTER);
		 this.add(bossPanel);
		 this.setVisible(true);
	 }//constructor ends
	 
	 /**
	  * Column 0 holds Boolean tick values, and columns 1-4 hold the last name, first name, ID and
	  * crew name strings read from the result set.
	  */
	 private class LogDBTable extends JTable {
		 private String[] tableColumnNames;
		 private LogDBTable() {
			 	super();
				tableColumnNames = new String[] {
						"",
						"Last Name",
						"First Name", 
						"ID",
						"Crew",			
				};	
				// The model has to be set before the columns are configured below, because
				// getColumnModel().getColumn(n) needs the five columns it creates.
				this.setModel(createTableModel());
				// With the row sorter on, the row indexes that this class passes to getValueAt and
				// setValueAt are view indexes, so a sorted table reads the row the user sees.
				this.setAutoCreateRowSorter(true);
				this.setFillsViewportHeight(true);
				this.setDragEnabled(false);
				this.setRowSelectionAllowed(false);
				this.setToolTipText("View Users");
				this.getTableHeader().setReorderingAllowed(false);
				this.setGridColor(Constants.COLOR_BORDERS);
				this.setRowHeight(25);
				// Column 0 gets a checkbox editor and a maximum width of 25 pixels. Every column
				// uses BOSTableCellRenderer, which draws Booleans as checkboxes and strings as
				// centered labels.
				this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
				this.getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
				this.getColumnModel().getColumn(0).setMaxWidth(25);
				this.getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
				this.getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
				this.getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
				this.getColumnModel().getColumn(3).setPreferredWidth(30);
				this.getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
				((DefaultCellEditor)this.getDefaultEditor(String.class)).setClickCountToStart(1);
			
		 }//constructor ends
		 
		 /**
		  * Reads every operator row in result-set order and appends each one with its tick set to
		  * false. If reading fails, the error is reported and the model is returned with whatever
		  * rows were read before the failure.
		  */
		 private DefaultTableModel createTableModel() {
				DefaultTableModel dataModel = new DefaultTableModel();
				String lastName = null;
				String firstName = null;
				String idNumber = null;
				String crewName = null;
				int rowIndex = 0;
				dataModel.setColumnIdentifiers(tableColumnNames);
				ResultSet rst = BossOSchedule.main.getDBAccess().getOperatorEntries();
				try {
					while(rst.next()) {
						Object[] rSet = new Object[7];
						lastName = rst.getString("lastName");
						firstName = rst.getString("firstName");
						idNumber = rst.getString("idNumber");
						crewName = rst.getString("crewName");
						rSet[0] = false;
						rSet[1] = lastName;
						rSet[2] = firstName;
						rSet[3] = idNumber;
						rSet[4] = crewName;
						dataModel.insertRow(rowIndex, rSet);
						rowIndex++;
					}
				}//try ends
				catch(Exception e) {
					e.printStackTrace();
					BossOSchedule.reportError(e, "Could not retrieve all or any bosses DB info.", this, true, true);
				}
				return dataModel;
			}//createTableModel ends
		 
		 /**
		  * Each column's class comes from its value in row 0, so column 0 reports Boolean and the
		  * others report String.
		  */
		 public Class getColumnClass(int column) {
				return this.getValueAt(0, column).getClass();		
		}//getColumnClass ends

			public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return true;
				}
				return false;
			}//isCellEditable ends
	}
	 
	 /**
	  * Returns {last name, first name, ID, crew} for each ticked row, in the table's current
	  * display order. The list is empty if no row is ticked.
	  */
	 public ArrayList<String[]> getSelectedUsers() {
		 ArrayList<String[]> users = new ArrayList<String[]>();
		 for(int i = 0; i < opsDBTable.getRowCount(); i++) {
			 if((Boolean) opsDBTable.getValueAt(i, 0)) {
				 users.add(new String[] {(String) opsDBTable.getValueAt(i, 1), (String) opsDBTable.getValueAt(i, 2), (String) opsDBTable.getValueAt(i, 3), (String) opsDBTable.getValueAt(i, 4)});
			 }
		 }
		 return users;
	 }
	 
	 /**
	  * Returns true at the first ticked row, without scanning the rest.
	  */
	 public boolean isAUserSelected() {
		 for(int i = 0; i < opsDBTable.getRowCount(); i++) {
			 if((Boolean) opsDBTable.getValueAt(i, 0)) {
				 return true;
			 }
		 }			
		 return false;
	 }
	 
	 /**
	  * Ticks every row whose ID column equals op. The console lines only trace the call.
	  */
	 public void setOpAsSelected(String op) {
		 System.out.println("Reached setOpAsSelected call");
		 for(int i = 0; i < opsDBTable.getRowCount(); i++) {
			 if(opsDBTable.getValueAt(i, 3).equals(op)) {
				 System.out.println("Attempted!");
				 opsDBTable.setValueAt(true, i, 0);
			 }
		 }
	 }
}//class BOSUserDBSelector
