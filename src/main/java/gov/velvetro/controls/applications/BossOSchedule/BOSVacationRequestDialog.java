/*
 * Builds a non-modal, always-on-top dialog where a vacation request is entered as table rows (a
 * delete checkbox, a date and a shift) plus free text. The toolbar buttons send SUBMIT, DELETE and
 * ADD action commands to the dialog's own actionPerformed. Submit commits any open cell edit and
 * checks every cell for emptiness. Its SwingWorker's done step then asks the main window to reload
 * operators and regenerate its schedule, and disposes the dialog. The date column is edited
 * through a button that opens a date chooser, and one CellRenderer draws all three columns by the
 * runtime type of each cell value.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import gov.velvetro.controls.framework.swing.JControlsMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the listener for its own toolbar buttons and tells them apart only by their action
 * commands.
 */
public class BOSVacationRequestDialog extends JDialog implements ActionListener
{

	/**
	 * Holds the request rows; ADD grows it, DELETE shrinks it and SUBMIT validates it.
	 */
	private VacationRequestTable vacationRequestTable;
	/**
	 * Kept as a field so ADD can scroll the viewport back to the top after inserting a new first
	 * row.
	 */
	private JScrollPane tableScrollPane;
	private JEditorPane textEditorPane;
	
	public BOSVacationRequestDialog()
	{
		setIconImage(new ImageIcon(getClass().getResource(Constants.ICON_FRAME_STRING)).getImage());
		// Closing the window disposes the dialog, the same end state as a successful submit.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(650, 500);
		setResizable(true);
		
		setLayout(new BorderLayout(5,5));
		setTitle(Constants.PROGRAM_NAME+":  Vacation Request");
		
		// BossOSchedule.main must already exist when this dialog is built, since the toolbar
		// sizing below also reads from it.
		setLocationRelativeTo(BossOSchedule.main);
		// On top but not modal, so the main window stays usable while the dialog does not get
		// hidden behind it.
		setAlwaysOnTop(true);
		setModal(false);
		
		// ----------------- Layout control buttons --------------------    vvvv
		JToolBar toolBar = new JToolBar();
		// The height is copied from the first component of the main window's "ToolBar" widget so
		// both toolbars match; BorderLayout NORTH stretches the width to the dialog, so 20 only
		// serves as a preferred width.
		toolBar.setPreferredSize(new Dimension(20, ((JToolBar)BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.NORTH);

			// Save Button
			JButton saveButton = new JButton();
			saveButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Save24.gif")));
			saveButton.setToolTipText("Submit Request And Exit");
			saveButton.setSize(24,24);
			saveButton.setFocusable(false);
			saveButton.setMargin(new Insets(0,0,0,0));
			// actionPerformed compares against exactly these command strings.
			saveButton.setActionCommand("SUBMIT");
			saveButton.addActionListener(this);
			toolBar.add(saveButton);	

			// Delete Button
			JButton deleteButton = new JButton();
			deleteButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Delete24.gif")));
			deleteButton.setToolTipText("Delete Selected Vaction Entries");
			deleteButton.setPreferredSize(new Dimension(24,24));
			deleteButton.setFocusable(false);
			deleteButton.setMargin(new Insets(0,0,0,0));
			deleteButton.setActionCommand("DELETE");
			deleteButton.addActionListener(this);
			toolBar.add(deleteButton);

			// Add Button
			JButton addButton = new JButton();
			addButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Add24.gif")));
			addButton.setToolTipText("Add Vacation Entry");
			addButton.setSize(24,24);
			addButton.setFocusable(false);
			addButton.setMargin(new Insets(0,0,0,0));
			addButton.setActionCommand("ADD");
			addButton.addActionListener(this);
			toolBar.add(addButton);
		// ----------------- Layout control buttons -------------------  ^^^^
		
		
		// ----------------- Layout table and text -------------------  vvvv
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout(5,5));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JPanel dateRangePanel = new JPanel();
		dateRangePanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Dates"));
		dateRangePanel.setLayout(new BorderLayout(0, 0));
		
		vacationRequestTable = new VacationRequestTable();
	 	tableScrollPane = new JScrollPane(vacationRequestTable);
		// With no horizontal scroll bar, the columns are squeezed to the viewport width.
		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		dateRangePanel.add(tableScrollPane, BorderLayout.CENTER);
		
		centerPanel.add(dateRangePanel, BorderLayout.CENTER);
		
		// Text entry
		JPanel textPanel = new JPanel();
		textPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Text"));
		textPanel.setLayout(new BorderLayout(0, 0));
		textEditorPane = new JEditorPane();
		JScrollPane textScrollPane = new JScrollPane(textEditorPane);
		// getWidth() is the 650 set by setSize above; in SOUTH only the 300 preferred height
		// matters, and the date table in CENTER gets what is left.
		textScrollPane.setPreferredSize(new Dimension(getWidth(), 300));
		textScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		textPanel.add(textScrollPane, BorderLayout.CENTER);	
		
		centerPanel.add(textPanel, BorderLayout.SOUTH);		
		
		// Placed in BorderLayout.CENTER, the default constraint for add.
		add(centerPanel);
		// ----------------- Layout table and text -------------------  ^^^^
		
		setVisible(true);
	}
	
	/**
	 * JTable that builds its own model and attaches a renderer and editor per column: column 0 is
	 * the delete flag, column 1 the date and column 2 the shift name.
	 */
	private class VacationRequestTable extends JTable
	{
		/**
		 * Column 0 has a blank header because it only holds the delete checkbox.
		 */
		private String[] tableColumnNames = {"", "Date", "Shift"};
		/**
		 * The fixed choices offered by the shift column's combo box.
		 */
		private String[] shiftNames = {"Owl", "Day", "Backup", "Evening"}; 
				
		private VacationRequestTable()
		{
			// The model must be set first, because the column model lookups by index 0 to 2 below
			// need the columns it creates.
			setModel(createTableModel());
			
			// With a sorter, view rows can differ from model rows, which is why DELETE converts
			// indexes before removing.
			setAutoCreateRowSorter(true); 
			setFillsViewportHeight(true);
			setDragEnabled(false);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setToolTipText("Vacation Request");
			
			// Disable column reordering.
			getTableHeader().setReorderingAllowed(false);
			
			// Color and font
			setRowSelectionAllowed(false);
			setGridColor(Constants.COLOR_BORDERS);
			setRowHeight(25);
		
			// Delete checkbox column.
			getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
			getColumnModel().getColumn(0).setCellRenderer(new CellRenderer());
			getColumnModel().getColumn(0).setMaxWidth(25);
			
			// Date entry
			Calendar calendar = Calendar.getInstance();
			BOSDateChooser dateChooser = new BOSDateChooser(BossOSchedule.main, this, (GregorianCalendar)calendar);
			dateChooser.setTitle("Boss-O-Schedule:  Choose Vaction Date");
			dateChooser.setIconImage(new ImageIcon(getClass().getResource(Constants.ICON_FRAME_STRING)).getImage());
			
			getColumnModel().getColumn(1).setCellRenderer(new CellRenderer());
			// Dates are picked through a button and chooser rather than typed.
			getColumnModel().getColumn(1).setCellEditor(new DateCellEditor());
					
			// Combo box for selecting shift
			JComboBox shiftComboBox = new JComboBox(shiftNames);
			shiftComboBox.setEditable(false);
			shiftComboBox.setBackground(Color.WHITE);
			shiftComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
			// The combo box is not editable, so a shift edited here is one of shiftNames.
			getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(shiftComboBox));
			getColumnModel().getColumn(2).setCellRenderer(new CellRenderer());
	
			// Set single mouse click for all column editing.
			((DefaultCellEditor) getDefaultEditor(String.class)).setClickCountToStart(1);
					
		}// end constructor
		
		/**
		 * The model starts with one row: unticked, the current date and time, and the "Day" shift.
		 */
		private DefaultTableModel createTableModel()
		{
			DefaultTableModel model = new DefaultTableModel();
			model.setColumnIdentifiers(tableColumnNames);
			model.insertRow(0, new Object[]{Boolean.valueOf(false), new Date(), "Day"}); 
		
			return model;
		} // end createTableModel()
		
	   @Override
	   public Class getColumnClass(int column)
	   {
			// The class comes from the value in row 0, giving Boolean, Date and String for columns
			// 0, 1 and 2; it needs at least one row to answer.
			return getValueAt(0, column).getClass();
	   } // end getColumnClass()
	   
	   /**
	    * One renderer class for all three columns, which picks a component by the value's runtime
	    * type instead of by column.
	    */
	   private class CellRenderer extends JComponent implements TableCellRenderer
	   {
			private JTable table;
			private Boolean isSelected;

			/**
			 * Reads the value through the outer table's getValueAt with view indexes. Strings and
			 * Dates become centered Arial 12 labels, and Booleans become a centered checkbox
			 * showing the flag.
			 */
			public Component getTableCellRendererComponent(final JTable tableArg, final Object value, final boolean isSelectedArg, final boolean hasFocus, final int row, final int column)
			{
				table = tableArg;
				isSelected = isSelectedArg;
				
				if(getValueAt(row, column) instanceof String)
				{
					JLabel label = new JLabel();
					label.setOpaque(false);
					label.setFont(new Font("Arial", Font.PLAIN, 12));
					label.setHorizontalAlignment(SwingConstants.CENTER);
								
					label.setText(getValueAt(row, column).toString());
						
					return label;
				} // end if
				else if(getValueAt(row, column) instanceof Boolean)
				{
					JCheckBox checkBox = new JCheckBox();
					checkBox.setSelected (((Boolean)getValueAt(row, column)).booleanValue());
					checkBox.setHorizontalAlignment(SwingConstants.CENTER);
					checkBox.setBackground(Constants.COLOR_PRIMARY);


					return checkBox;
				} // else if 
				else if(getValueAt(row, column) instanceof Date)
				{
					JLabel label = new JLabel();
					label.setOpaque(false);
					label.setFont(new Font("Arial", Font.PLAIN, 12));
					label.setHorizontalAlignment(SwingConstants.CENTER);
							
					// DATE_FORMAT is MM/dd/yyyy, so the label shows a two-digit month, a two-digit
					// day and a four-digit year.
					label.setText(Constants.DATE_FORMAT.format(((Date)getValueAt(row, column))));
					
					return label;
				}
				else 
				{
					// A value of any other type, including null, gets no component.
					return null;
				}
			} // end getTableCellRendererComponent()
			
	   } // end CellRenderer class
									
		/**
		 * Checks every column and row and shows one error dialog per cell that is null or prints
		 * as empty text, so three empty cells give three dialogs; it returns false if any were
		 * found. The row number in the message is the zero-based view row.
		 */
		public boolean validateTable()
		{
			Boolean isValid = true;
			
			for(int m = 0; m < this.getColumnCount(); m++)
			{
				for(int n = 0; n < VacationRequestTable.this.getRowCount(); n++)
				{
					if(getValueAt(n, m) == null || getValueAt(n, m).toString().isEmpty() || getValueAt(n, m).toString().length() == 0)
					{
						JOptionPane.showMessageDialog(BOSVacationRequestDialog.this, "Row: "+n+"Column: "+ tableColumnNames[m] +" cell must not be empty!", Constants.PROGRAM_NAME+":   Error", JOptionPane.ERROR_MESSAGE);
						isValid = false;
					}	
				} // end for n
			} // end for m
			return isValid;
		} // end validateTable()
		
	} // end VacationRequestTable class
	
	
	// Implement ActionListener
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Submit starts the progress bar, commits open edits, validates, and finishes in the
		// worker's done step.
		if(actionEvent.getActionCommand() == "SUBMIT")
		{
			// Close BOSVacationRequestDialog.
			BossOSchedule.main.progressBar.setIndeterminate(true);
			
			// stopCellEditing writes the pending value to the model so that validation sees it;
			// once editing stops, getCellEditor returns null and later passes skip the call.
			for(int m = 0; m < ((DefaultTableModel)vacationRequestTable.getModel()).getRowCount(); m++)
			{
				System.out.println(m);
				// If a table cell is being edited, save the value.
				if(vacationRequestTable.getCellEditor() != null)
					vacationRequestTable.getCellEditor().stopCellEditing();
			} // end for m
			
			// Only a valid table starts the worker; otherwise the progress bar is reset at once
			// and the dialog stays open.
			if((vacationRequestTable.validateTable()) == true)
			{
				// Perform this task on a seperate thread as not to lock up the Swing UI.
				new SwingWorker<Void, Void>()
				{
			        @Override
					public Void doInBackground() throws Exception
			        {
			        	// Nothing runs in the background, so done follows straight away on the
			        	// event dispatch thread and does all of the work there.
			        	return null;
					} // end doInBackground()
			        
			        // Runs on the event dispatch thread: operators are reloaded before the refresh
			        // menu item is clicked, so the regenerated schedule uses the current list, and
			        // the dialog is disposed last.
			        @Override
					public void done()
			        {
			        	// Get operator list as they may have been modified.
						BossOSchedule.main.checkForOperators();
						
						// Generate schedule again.  This operation can be time consuming. 
						((JControlsMenuItem)BossOSchedule.main.getWidget("ScheduleRefresh").getComponents()[0]).doClick();
						
						// Stopped only after doClick has run the refresh menu item's action
						// listeners.
						BossOSchedule.main.progressBar.setIndeterminate(false);
						
						BossOSchedule.main.getShiftScheduleTable().repaint();
						BossOSchedule.main.getShiftScheduleTable().validate();
						
						BOSVacationRequestDialog.this.dispose();
			        } // end done()
		        
				}.execute();
			}// end if
			else 
				BossOSchedule.main.progressBar.setIndeterminate(false);
				
		} // end SUBMIT
		else if(actionEvent.getActionCommand() == "DELETE")
		{
			// Two passes: first find whether any row is ticked, then ask for confirmation and
			// remove every ticked row.
			Boolean isSelectedForDeletion = false;
			int rowCounter;
			
			// Delete selected vacation entries.
			// Check to see if any vacation entries have been selected for deletion.
			for(rowCounter = 0; rowCounter < vacationRequestTable.getRowCount(); rowCounter++)
			{
				// Column 0 holds Booleans both from row creation and from the checkbox editor, and
				// the cast unboxes them for the comparison.
				if((Boolean)vacationRequestTable.getValueAt(rowCounter, 0) == true)
				{
					isSelectedForDeletion = true;
					break;
				} // end if
			} // end for rowCounter
			
			if(isSelectedForDeletion == true)
			{
				int confirmChoice = JOptionPane.showConfirmDialog(this, "Really? Delete Entry(s)?",  Constants.PROGRAM_NAME+":  Prompt", JOptionPane.YES_NO_CANCEL_OPTION);
				// 0 is JOptionPane.YES_OPTION; No, Cancel or closing the prompt leave the rows in
				// place.
				if(confirmChoice == 0)
				{
					// Walks from the last view row down so that a removal does not shift rows
					// still to be checked; for example, with rows 1 and 3 of 4 ticked, 3 is
					// removed before 1. Each view index is converted to a model index because the
					// sorter may reorder rows.
					for(rowCounter = vacationRequestTable.getRowCount()-1; rowCounter >= 0; rowCounter--)
					{
						if((Boolean)vacationRequestTable.getValueAt(rowCounter, 0) == true)
							((DefaultTableModel)vacationRequestTable.getModel()).removeRow(vacationRequestTable.convertRowIndexToModel(rowCounter));
					} // end for rowCounter
				} // end if
				// Both outcomes return here, so an unconfirmed delete does nothing further.
				return;
			}
			else
			{
				JOptionPane.showMessageDialog(this, "No entry selected for deletion.", Constants.PROGRAM_NAME+":  Error", JOptionPane.ERROR_MESSAGE);
				return;
			}	
		} // end DELETE
		else if(actionEvent.getActionCommand() == "ADD")
		{
			((DefaultTableModel)vacationRequestTable.getModel()).insertRow(0, new Object[]{Boolean.valueOf(false), new Date(), "Day"} );
			// Scrolls back to the top, where the new row inserted at model index 0 shows when the
			// table is unsorted.
			tableScrollPane.getViewport().setViewPosition(new Point(0,0));
		} // end ADD
	} // end actionPerformed()
	
	/**
	 * Editor for the date column: the cell becomes a button, pressing it opens the date chooser,
	 * and the chosen date is handed back to the table as the editor value.
	 */
	private class DateCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		private int currentRow;
		private JButton button;
		/**
		 * A single chooser per editor, reused for every edit of the date column.
		 */
		private BOSDateChooser dateChooser;
		private Date currentDate;
		
		public DateCellEditor()
		{
			button = new JButton();
			button.setBackground(Constants.COLOR_PRIMARY);
			button.addActionListener(this);
			button.setBorderPainted(false);
			
			// Date chooser shown when the cell button is pressed.
			Calendar calendar = Calendar.getInstance();
			dateChooser = new BOSDateChooser(BossOSchedule.main, BossOSchedule.main, (GregorianCalendar)calendar);
			dateChooser.setTitle("Boss-O-Schedule:  Choose Vaction Date");
			dateChooser.setIconImage(new ImageIcon(getClass().getResource(Constants.ICON_FRAME_STRING)).getImage());
		} // end constructor
           
		//  Implement ActionListener
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Reacts only to its own cell button.
			if(actionEvent.getSource() == button)
			{
				dateChooser.setLocationRelativeTo(BOSVacationRequestDialog.this);
				dateChooser.setVisible(true);
				
				// The date is read as soon as setVisible returns and is converted from the
				// chooser's calendar to a Date.
				currentDate = dateChooser.getDate().getTime();
				
				// Makes the JTable fetch getCellEditorValue and write it into the edited cell.
				fireEditingStopped();
			}
		}
              
		// Implement TableCellEditor interface
		public Object getCellEditorValue()
		{
			// Returns the chosen date after a button press, or otherwise the cell's original
			// value.
			return currentDate;
		}
               
		// Implement TableCellEditor interface
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Seeded with the cell's current value, so an edit that ends without a choice keeps
			// the old date.
			currentDate = (Date)value;
			currentRow = row;
                        
			return button;
		}
            
	} // end DateCellEditor class


}// end BOSVacationRequestDialog class
