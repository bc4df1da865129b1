/*
 * Modal dialog that shows a device's audit history, read from the "adbs" database, in a table with
 * one Close button. The constructor builds the widgets in init and then calls resetContent.
 * resetContent runs the audit query and hands the result to resetTable, which labels the headers,
 * hides the second model column and installs a renderer that expands action codes. resetContent
 * can be called again to switch the dialog to another device. A failed query leaves an empty
 * five-column table, and PropertyListener hides the dialog when Close is pressed.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Dialog showing the audit history of a device.
 */
class AuditDialog extends JDialog implements DbServer.Constants{
	private static final long serialVersionUID = 1L;
	UnitDevice theDevice;
	D80MainWindow d80;
	JTable auditTable;

	public AuditDialog(JFrame f, UnitDevice theDevice) {
		super(f,true);
		// The parent frame must be a D80MainWindow, or this cast throws ClassCastException.
		d80 = (D80MainWindow)f;
		// init must run first, because resetContent ends in resetTable, which uses the auditTable
		// created in init.
		init();
		resetContent(theDevice);	
	}

	/** Initialize the GUI panel */
	private void init()
	{ 
		auditTable = new JTable();
		scrollPane = new JScrollPane(auditTable);
		scrollPane.setAutoscrolls(true);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(420, 240));
		auditTable.setShowVerticalLines(false);
		contentPane.add(scrollPane);
		
		setBounds(100,200,480,330);	
		contentPane.setPreferredSize(new Dimension(460,260));
		Object[] options= {"Close"};
		// The option pane wraps contentPane and supplies the single Close button; pressing it
		// changes the pane's value, which PropertyListener reacts to.
		optionPane = new JOptionPane(
			contentPane,
			JOptionPane.PLAIN_MESSAGE,
			JOptionPane.YES_NO_OPTION,null,options,options[0]);
			
		setContentPane(optionPane);
		optionPane.setPreferredSize(new Dimension(460,260));
		optionPane.addPropertyChangeListener(
			new PropertyListener());
	
	}
	/** setModel of the audit table and resizing the Columns */
	private void resetTable()
	{
		// Headers are set by model position, so the query result needs at least five columns; the
		// fallback empty model has exactly five.
		auditTable.setModel(tableModel);
		auditTable.getColumnModel().getColumn(0).setHeaderValue("Date");
		auditTable.getColumnModel().getColumn(2).setHeaderValue("Property");
		auditTable.getColumnModel().getColumn(3).setHeaderValue("Action");
		auditTable.getColumnModel().getColumn(4).setHeaderValue("User Name");
		auditTable.getColumnModel().getColumn(0).setPreferredWidth(160);
		auditTable.getColumnModel().getColumn(2).setPreferredWidth(60);
		auditTable.getColumnModel().getColumn(3).setPreferredWidth(60);
		auditTable.getColumnModel().getColumn(4).setPreferredWidth(160);
		// Removing the column hides it from the view only; the data stays in the model, and the
		// later view columns shift left by one.
		TableColumn pi = auditTable.getColumnModel().getColumn(1);
		auditTable.removeColumn(pi);
		AuditCellRender renderer = new AuditCellRender();
		try {
			// The renderer applies to every column whose class resolves to Object.
			auditTable.setDefaultRenderer(Class.forName("java.lang.Object"),renderer);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		auditTable.repaint();
	}

	/**
	 * Reset the dialog content to the given device
	 */	
	public void resetContent(UnitDevice theDevice) {
		this.theDevice = theDevice;
		try {
			Object[][] entryData = null;
			// The device name is passed through DbServer.PQLQuote before being put into the query
			// text.
			String query = "select * from accdb.dbaudit_by_device ( "+DbServer.PQLQuote(this.theDevice.getDeviceName())+" )";
			tableModel = DbServer.getDbServer("adbs").executeQuery(query);
		}catch (Exception e){
			e.printStackTrace();
			// On any failure, an empty five-column model keeps resetTable's header indexes 0 to 4
			// valid.
			tableModel = new DefaultTableModel(0, 5);
		}
		resetTable();
	}
			
	/**
	 * Cell rendering for audit table.
	 */
	class AuditCellRender extends DefaultTableCellRenderer{
		private static final long serialVersionUID = 1L;
		/** constructor */
		public AuditCellRender() {
		}
		/** render the table cell */
		public Component getTableCellRendererComponent(JTable table,
        Object value, boolean selected, boolean focused,
        int row, int column) {
        	Component k = super.getTableCellRendererComponent(table, value,
        		selected, focused,row, column);
        	// The column argument is the view index, so after model column 1 was hidden, view
        	// column 2 is the Action column; a stored "U" shows as "Update", and any other code
        	// keeps its raw text.
        	if (column==2){
        		String action = (String)value;
        		if (action.trim().equalsIgnoreCase("U"))((JLabel)k).setText("Update");
        		else if (action.trim().equalsIgnoreCase("A"))((JLabel)k).setText("Add");
        		else if (action.trim().equalsIgnoreCase("D"))((JLabel)k).setText("Delete");
        		else if (action.trim().equalsIgnoreCase("O"))((JLabel)k).setText("Obsolete");
        	}
        	return k;
        }
    }
			
	/** listener that reacts to user input. */
	class PropertyListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) 
		{
			// A value change from the "Close" button hides the dialog. Resetting the value lets a later "Close" press
			// register again when the dialog is shown again.
			if (!JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
				|| e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) return;
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			setVisible(false);
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so contentPane already exists when init
	 * adds the scroll pane to it.
	 */
	JPanel contentPane = new JPanel();		
	TableModel tableModel;
	JScrollPane scrollPane;
	JOptionPane optionPane;
	
}
