package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * TableDialog class creates a modal dialog with a table
 * and different button option choices.
 */
public class TableDialog extends JComponent  implements Accessible 
{
	/**
	 * serialVersionUID = 1L;
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public constructor
	 */
	public TableDialog()
	{		
	}

	/**
	 * Public constructor
	 * @param tableData - Object[][], data[row][column]
	 * @param tableHeader - String[], header[column]
	 * @param title - String, box title
	 * @param buttonOptions - String[], options[button]
	 */
	public TableDialog(Object[][] tableData, String[] tableHeader, String title, String[] buttonOptions)
	{
		// The four-argument form builds the GUI at once, so buttonOptions must be non-null here,
		// and later calls to setTableSize, setTableModel or setDialogOptions leave the built table
		// and buttons unchanged.
		this.title = title;
		this.tableHeader = tableHeader;
		this.tableData = tableData;
		this.buttonOptions = buttonOptions;
		init();
	}
	
	/**
	 * Displays the dialog on top of a parent.
	 * Returns the selected option as a string after the dialog
	 * is closed.
	 * @param parent
	 * @return selected option string
	 */
	public String showDialog(Component parent)
	{
		// Clears the choice from an earlier showing; closing the window instead of pressing a
		// button leaves null, which is returned as the string "null".
		opt.setValue(JOptionPane.UNINITIALIZED_VALUE);		
		// Built only once, so the parent and title from the first call stay for later calls.
		if (dlg == null)
			 dlg = opt.createDialog(parent, title);	
		dlg.setResizable(true);
		dlg.toFront();
		// Blocks until a button or the close box hides the modal dialog made by createDialog.
		dlg.show();		
		return String.valueOf(opt.getValue());	
	}
	
	/**
	 * creates the GUI of the TableDialog
	 *
	 */
	public void init()
	{
			inputPane =new JPanel(new GridBagLayout());
			// Button labels come from buttonOptions; only its length picks the option type, and 0,
			// 1 or more than 3 all give YES_NO_OPTION.
			switch (buttonOptions.length)
			{
				case 1:
					opt.setOptionType(JOptionPane.YES_NO_OPTION);
					break;
				case 2:
					opt.setOptionType(JOptionPane.OK_CANCEL_OPTION);
					break;
				case 3:
					opt.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
					break;
				default:
					opt.setOptionType(JOptionPane.YES_NO_OPTION);
					break;
			}					
			opt.setOptions(buttonOptions);
			// Options and message are set before inputPane is added, because changing either makes
			// the pane's UI rebuild its children and drop the panel.
			opt.setMessage(null);
			table = new JTable();
			table.setRowSelectionAllowed(false);
			table.setBackground(DeviceToolManager.JCOMPONENT_BACKGROUND);
			// dimension stays null unless setTableSize ran before init; DefaultDimension (400 x
			// 200) is shared by reference, not copied.
			if (dimension == null)
				dimension = DefaultDimension;
			table.setPreferredScrollableViewportSize(dimension);
			scrollPane = new JScrollPane(table);
			scrollPane.setPreferredSize(dimension);
			table.setRowHeight(20);
			table.setShowVerticalLines (false);
			table.setModel(model);
			inputPane.add(scrollPane,
					 new GridBagConstraints(0, 0, 1, 20, 1.0, 1.0, GridBagConstraints.CENTER, 
							 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// Added as a direct child at index 1 rather than as the message, so the table sits
			// among the pane's own components.
			opt.add(inputPane, 1);
		
	}
	
	/**
	 * Public method to set up the table column data.
	 * @param tableData - Object[][], data[row][column]
	 */
	public void setTableData(Object[][] tableData)
	{
		// The table is not notified; the default model reads the new array only when it next asks
		// for values or the row count.
		this.tableData = tableData;
	}
	
	/**
	 * Public method to set the title of the dialog box
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Public method to set the header of the table.
	 * @param tableHeader - String[], header[column]
	 */
	public void setTableHeader(String[] tableHeader)
	{
		this.tableHeader = tableHeader;
	}
	
	/**
	 * Public method set the button options.
	 * @param buttonOptions - String[], options[button]
	 */
	
	public void setDialogOptions(String[] buttonOptions)
	{
		this.buttonOptions = buttonOptions;
	}

	/**
	 * Public method to set the table model.
	 * See DialogTableModel for details
	 * @param model
	 */
	public void setTableModel(TableModel model)
	{
		this.model = model;
	}
	
	/**
	 * Inner class is used to define the table
	 * model. There are two main components: 
	 * 1) table header
	 * 2) table data
	 *
	 */
	class DialogTableModel extends AbstractTableModel 
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Default method to check if the cell
		 * is editable. Always false.
		 */
		public boolean isCellEditable(int row, int column) { return false; }
		
		/**
		 * Default method used to get the 
		 * column name.
		 * @param column - column number [>=0]
		 */
		public String getColumnName( int column) 
		{ 
			return tableHeader[column]; 
		}
	
		/**
		 * Default method return the class of the column.
		 * @param column - integer
		 */
		public Class<?> getColumnClass(int column)
		{
			// Row 0 sets each column's class for rendering, so tableData needs at least one row
			// and no null cell in row 0.
			return tableData[0][column].getClass();
		}
	
		/**
		 * Returns value of the table[row][column]
		 * @param row - >= 0
		 * @param column - >= 0
		 */
		public Object getValueAt(int row, int column) 
		{ 
			return tableData[row][column]; 
		}
		
		/**
		 * Return the number of columns
		 */		
		public int getColumnCount()
		{
			// Column count follows the header; every row needs at least tableHeader.length
			// entries.
			return tableHeader.length;
		}
		
		/**
		 * Return the number of rows
		 */
		public int getRowCount()
		{
			// tableData stays null after the no-argument constructor until setTableData is called.
			return tableData.length;
		}
	}
	
	/**
	 * Takes effect only if called before init.
	 */
	public void setTableSize(int x, int y)
	{
		dimension = new Dimension(x,y);
	}
	private String title = "";
	private String[] tableHeader;
	private String[] buttonOptions;
	private Object[][] tableData;
	private JOptionPane opt = new JOptionPane();
	private JDialog dlg;
	private  JPanel inputPane;
	private JScrollPane scrollPane;
	private JTable table;
	private TableModel model = new DialogTableModel();
	private Dimension dimension;
	public static Dimension DefaultDimension = new Dimension(400, 200);
	
	
}
