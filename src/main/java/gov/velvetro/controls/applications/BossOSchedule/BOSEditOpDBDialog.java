package gov.velvetro.controls.applications.BossOSchedule;

import static gov.velvetro.controls.applications.BossOSchedule.BossOSchedule.main;

import gov.velvetro.controls.framework.swing.JControlsMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * This class presents the user with general Operators DB editing options.
 * 
 *
 */
@SuppressWarnings("serial")
public class BOSEditOpDBDialog extends JDialog implements ActionListener {
	
	// Private data members
	private OperatorDBTable operatorDBTable;
	/**
	 * Kept as a field so that ADD can scroll the view back to the top.
	 */
	private JScrollPane tableScrollPane;
	/**
	 * This must be created before OperatorDBTable, because createTableModel writes the operator
	 * count into it.
	 */
	private JLabel reportStatisticsLabel;
	
	
	/**
	 * Constructor.  Sets up and draws UI.
	 */
	public BOSEditOpDBDialog() {
		// General Dialog Preferences
		this.setIconImage(new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setSize(650, 500);
		this.setResizable(true);
		this.setLayout(new BorderLayout(5, 5));
		this.setTitle("Boss-O-Schedule:  Edit Operators DB");
		this.setLocationRelativeTo(main);
		this.setModal(true);
		
		// The ToolBar
		JToolBar toolBar = new JToolBar();
		// Matches the main window toolbar's height. BorderLayout NORTH ignores the width.
		toolBar.setPreferredSize(new Dimension(20, ((JToolBar)main.getWidget("ToolBar").getComponents()[0]).getHeight()));
		toolBar.setFloatable(false);
		
		this.add(toolBar, BorderLayout.NORTH);
		
		// Save button
		JButton saveButton = new JButton();
		saveButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Save24.gif")));
		saveButton.setToolTipText("Save And Exit");
		saveButton.setSize(24, 24);
		saveButton.setFocusable(false);
		saveButton.setMargin(new Insets(0, 0, 0, 0));
		saveButton.setActionCommand("SAVE");
		saveButton.addActionListener(this);
		toolBar.add(saveButton);
		// Save, delete and add are enabled only at permission level 3. Refresh stays available to
		// everyone.
		if(main.getUserPermissions() != 3)
			saveButton.setEnabled(false);
		
		// Remove button
		JButton deleteButton = new JButton();
		deleteButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Delete24.gif")));
		deleteButton.setToolTipText("Delete Selected DB Entries");
		deleteButton.setPreferredSize(new Dimension(24, 24));
		deleteButton.setFocusable(false);
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setActionCommand("DELETE");
		deleteButton.addActionListener(this);
		toolBar.add(deleteButton);
		if(main.getUserPermissions() != 3)
			deleteButton.setEnabled(false);
		
		// Add DB entry button
		JButton addButton = new JButton();
		addButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Add24.gif")));
		addButton.setToolTipText("Add Operator DB Entry");
		addButton.setSize(24, 24);
		addButton.setFocusable(false);
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.setActionCommand("ADD");
		addButton.addActionListener(this);
		toolBar.add(addButton);
		if(main.getUserPermissions() != 3)
			addButton.setEnabled(false);
		
		// Separator
		toolBar.addSeparator(new Dimension(10, 10));
		
		// Refresh button
		JButton refreshButton = new JButton();
		refreshButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Refresh24.gif")));
		refreshButton.setToolTipText("Refresh");
		refreshButton.setSize(24, 24);
		refreshButton.setFocusable(false);
		refreshButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.setActionCommand("REFRESH");
		refreshButton.addActionListener(this);
		toolBar.add(refreshButton);
		
		// Initialize the panel to hold the UI
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		
		// The report metrics
		reportStatisticsLabel = new JLabel("Operator Count:  ");
		reportStatisticsLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		mainPanel.add(reportStatisticsLabel, BorderLayout.SOUTH);
		
		// Initialize the table and the scroll pane
		operatorDBTable = new OperatorDBTable();
		tableScrollPane = new JScrollPane(operatorDBTable);
		// With no horizontal scrolling, the columns shrink to fit the dialog width.
		tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mainPanel.add(tableScrollPane, BorderLayout.CENTER);
		
		// Add the panel representing the whole UI to the dialog
		this.add(mainPanel);
		
		// Present to the user
		this.setVisible(true);
	}
	
	/**
	 * Table for holding operators information.
	 */
	private class OperatorDBTable extends JTable {
		
		// Private members
		private String[] tableColumnNames = {"", "Last Name", "First Name", "ID", "Job Title", "Crew", "Email"};
		/**
		 * The combo box offers exactly these strings in this order. The chosen string is what gets
		 * saved.
		 */
		private String[] jobTitles = {"Duty Assistant", "Operator 1", "Operator 2", "Senior Operator", "Crew Chief", "Specialist", "Associate Department Head", "Deputy Department Head", "Department Head"};
		/**
		 * These are the only crew values the crew editor offers.
		 */
		private String[] crewNames = {"N", "A", "B", "C", "D", "E"};
		
		/**
		 * Constructor.
		 */
		private OperatorDBTable() {
			// Initialize the table model (contents and structure)
			this.setModel(createTableModel());
			// Setup table properties
			this.setAutoCreateRowSorter(true);
			this.setFillsViewportHeight(true);
			this.setDragEnabled(false);
			this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.setToolTipText("Edit Operator DB Entries");
			this.getTableHeader().setReorderingAllowed(false);
			// Row selection is off; the checkbox in column 0 marks the rows to delete.
			this.setRowSelectionAllowed(false);
			this.setGridColor(Constants.COLOR_BORDERS);
			this.setRowHeight(25);
			// Individual column settings
			// Checkbox column
			this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
			this.getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
			this.getColumnModel().getColumn(0).setMaxWidth(25);
			// Last name column
			this.getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
			// First name column
			this.getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
			// ID column
			this.getColumnModel().getColumn(3).setPreferredWidth(30);
			this.getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
			// Job title column
			JComboBox jobTitleBox = new JComboBox(jobTitles);
			jobTitleBox.setEditable(false);
			jobTitleBox.setBackground(Color.WHITE);
			jobTitleBox.setFont(new Font("Arial", Font.PLAIN, 12));
			this.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(jobTitleBox));
			this.getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
			// Crew column
			JComboBox crewBox = new JComboBox(crewNames);
			crewBox.setEditable(false);
			crewBox.setBackground(Color.WHITE);
			crewBox.setFont(new Font("Arial", Font.PLAIN, 12));
			this.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(crewBox));
			this.getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
			this.getColumnModel().getColumn(5).setMaxWidth(50);
			// Email column
			this.getColumnModel().getColumn(6).setPreferredWidth(75);
			this.getColumnModel().getColumn(6).setCellRenderer(new BOSTableCellRenderer());
			((DefaultCellEditor)this.getDefaultEditor(String.class)).setClickCountToStart(1);
		}
		
		/**
		 * Creates a Swing table model data structure from Boss-O-Schedule operators data matrix.
		 * 
		 * @return
		 * 		table model containing the operators information
		 */
		private DefaultTableModel createTableModel() {
			// Construct empty table model
			DefaultTableModel model = new DefaultTableModel();
			// Add column names
			model.setColumnIdentifiers(tableColumnNames);
			// Fill table model with operators information
			Object[][] operators = main.getOperators();
			// Each operators row supplies six values (last name, first name, ID, job title, crew,
			// email). A leading false is added for the delete checkbox.
			for (int i = 0; i < operators.length; i++) {
				model.insertRow(i, new Object[] {new Boolean(false), operators[i][0], operators[i][1], operators[i][2], operators[i][3], operators[i][4], operators[i][5]});
			}
			// Update report metrics data
			reportStatisticsLabel.setText("Operator Count:  " + model.getRowCount());
			
			// The label is refreshed on every rebuild, so the count always matches the model just
			// built.
			return model;
		}
		
		/**
    	 * Overrides default method so that checkbox editor behaves as desired.
    	 * 
    	 * @param column
    	 * 		column index of cell in question
    	 */
    	@Override
		public Class getColumnClass(int column) {return getValueAt(0, column).getClass();}
		
		/**
    	 * Returns whether the indicated cell is editable.
    	 * 
    	 * @param row
    	 * 		row index of cell in question
    	 * @param column
    	 * 		column index of cell in question
    	 * @return
    	 * 		true if the cell is editable, false if otherwise
    	 */
		@Override
		public boolean isCellEditable(int row, int column) {
			// Operators DB is only editable for users with permission level 3
			if(main.getUserPermissions() == 3)
				return true;
			else
				return false;
		}
		
		/**
		 * Rebuilds the table.  Called after changes to the database are made.
		 */
		public void updateTable() {
			
			// Set the table model
			this.setModel(createTableModel());
			// Individual column settings
			// Checkbox column
			this.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
			// Setting a new model rebuilds the column model, so every editor, renderer and width
			// must be applied again. This block mirrors the constructor and must change with it.
			this.getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
			this.getColumnModel().getColumn(0).setMaxWidth(25);
			// Last name column
			this.getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
			// First name column
			this.getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
			// ID column
			this.getColumnModel().getColumn(3).setPreferredWidth(30);
			this.getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
			// Job Title column
			JComboBox jobTitleBox = new JComboBox(jobTitles);
			jobTitleBox.setEditable(false);
			jobTitleBox.setBackground(Color.WHITE);
			jobTitleBox.setFont(new Font("Arial", Font.PLAIN, 12));
			this.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(jobTitleBox));
			this.getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
			// Crew column
			JComboBox crewBox = new JComboBox(crewNames);
			crewBox.setEditable(false);
			crewBox.setBackground(Color.WHITE);
			crewBox.setFont(new Font("Arial", Font.PLAIN, 12));
			this.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(crewBox));
			this.getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
			this.getColumnModel().getColumn(5).setMaxWidth(50);
			// Email column
			this.getColumnModel().getColumn(6).setPreferredWidth(75);
			this.getColumnModel().getColumn(6).setCellRenderer(new BOSTableCellRenderer());
			((DefaultCellEditor)this.getDefaultEditor(String.class)).setClickCountToStart(1);
		}
		
		/**
		 * Validates table contents.
		 * 
		 * @return
		 * 		validity of table contents
		 */
		public boolean validateTable() {
			// Every cell in every column is checked. Each empty cell raises its own message box,
			// so three empty cells show three dialogs.
			Boolean valid = true;
			
			// Check rows
			for (int colIndex = 0; colIndex < this.getColumnCount(); colIndex++) {
				for (int rowIndex = 0; rowIndex < this.getRowCount(); rowIndex++) {
					
					// A single space, as in a new row's crew, counts as not empty and passes.
					if (getValueAt(rowIndex, colIndex) == null || getValueAt(rowIndex, colIndex).toString().isEmpty() || getValueAt(rowIndex, colIndex).toString().length() == 0) {
						// The row index is zero-based and in view order, for example "Row:
						// 0Column: Email".
						JOptionPane.showMessageDialog(BOSEditOpDBDialog.this, "Row: " + rowIndex + "Column: " + tableColumnNames[colIndex] + " cell must not be empty!", "Boss-O-Schedule:   Error", JOptionPane.ERROR_MESSAGE);
						valid = false;
					}
				}
			}
			
			return valid;
		}
		
	}

	/**
	 * Action Listener for the panel's selections.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		
		// Refresh the table from the db
		if (event.getActionCommand() == "REFRESH") {
			// Rebuilds from main.getOperators(), which discards unsaved edits, deletions and added
			// rows.
			operatorDBTable.updateTable();
		
		} else if (event.getActionCommand() == "SAVE") {
			// Let the user know something is currently happening
			main.progressBar.setIndeterminate(true);
			
			// Really "stop" whatever cell edit was happening before the save click
			for(int i = 0; i < ((DefaultTableModel)operatorDBTable.getModel()).getRowCount(); i++) {
				System.out.println(i);
				// stopCellEditing commits the value being typed into the model, so validation and
				// save see it. After the first pass getCellEditor is null and later passes do
				// nothing.
				if (operatorDBTable.getCellEditor() != null) {
					operatorDBTable.getCellEditor().stopCellEditing();
				}
			}
			
			// Check if the entered data is valid first
			if (operatorDBTable.validateTable()) {
				// The save replaces the whole set: all DB operator entries are removed first, then
				// every table row is added back. If an add fails partway, only the rows before it
				// are in the DB.
				new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						// Remove the old db entries
						main.getDBAccess().removeOperatorEntries();
						// Then add all entries to the db from the entire table (the model)
						for (int i = 0; i < operatorDBTable.getRowCount(); i++) {
							// Columns 1 to 6 are saved in the table's view order; the checkbox
							// column is not stored. toString needs non-null cells, which
							// validateTable has just checked.
							main.getDBAccess().addOperatorEntry(operatorDBTable.getValueAt(i, 1).toString(), operatorDBTable.getValueAt(i, 2).toString(), operatorDBTable.getValueAt(i, 3).toString(), operatorDBTable.getValueAt(i, 4).toString(), operatorDBTable.getValueAt(i, 5).toString(), operatorDBTable.getValueAt(i, 6).toString());
						}
						// Log the occurrence
						main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), main.getUserName(), main.getUserMachineName(), "Operators DB Edit", "Operators DB edited");
						return null;
					}
					@Override
					protected void done() {
						// Refresh and update the UI
						main.checkForOperators();
						((JControlsMenuItem)main.getWidget("ScheduleRefresh").getComponents()[0]).doClick();
						main.progressBar.setIndeterminate(false);
						main.getShiftScheduleTable().repaint();
						main.getShiftScheduleTable().validate();
						BOSEditOpDBDialog.this.dispose();
					}
				}.execute();
			} else {
				// When validation fails the dialog stays open with the user's edits intact.
				main.progressBar.setIndeterminate(false);
			}

		} else if (event.getActionCommand() == "DELETE") {
			// Search table for selected (checked) DB entry
			Boolean found = false;
			for (int i = 0; i < operatorDBTable.getRowCount(); i++) {
				// The cast assumes column 0 always holds a Boolean, which both model creation and
				// ADD supply.
				if ((Boolean)operatorDBTable.getValueAt(i, 0) == true) {
					found = true;
					break;
				}
			}
			
			if (found) {
				// Only YES removes rows; NO and CANCEL both leave the table unchanged. Rows leave
				// only the table model, and the DB changes only on SAVE.
				if (JOptionPane.showConfirmDialog(this, "Really? Delete Entry(s)?", "Boss-O-Schedule:  Prompt", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
					// Go backwards through list (because of shifting elements due to removal)
					for (int i = operatorDBTable.getRowCount() - 1; i >= 0 ; i--) {
						if ((Boolean)operatorDBTable.getValueAt(i, 0) == true) {
							((DefaultTableModel)operatorDBTable.getModel()).removeRow(operatorDBTable.convertRowIndexToModel(i));
						}
					}
				}
				
			} else {
				JOptionPane.showMessageDialog(this, "No DB entry selected for deletion.", "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
			}
			
		// Adds new empty operator DB entry to operators DB
		} else if (event.getActionCommand() == "ADD") {
			((DefaultTableModel)operatorDBTable.getModel()).insertRow(0, new Object[]{new Boolean(false), "", "", "", "Operator 1", " ", "@lab.example"});
			// The new row is inserted at index 0, so scrolling to the top shows it. The blank crew
			// of one space passes validation until it is changed.
			tableScrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
		
	}
	
}
