/*
 * Shows the rows of an SQL query on the "adbs" server in a table inside an option pane with OK and
 * Cancel. Selecting a row copies that row's value in a chosen column into a text field, and
 * getValue reads that field. The constructors build the widgets, and the title, SQL and column
 * index are set before init runs the query and lays out the panel. reset swaps these values and
 * runs init again. showDialog then opens the pane as a dialog and returns the chosen option.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Both the model and the row listener read the shared result set rs that init loads.
 */
public class ListTableDialog extends JComponent implements Accessible, DbServer.Constants {
	private static final long serialVersionUID = 1L;

	public ListTableDialog(){
		inputPane = new JPanel(new GridBagLayout());
		
		opt.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		opt.setOptions(new String[] {"OK", "Cancel"});
		opt.setMessage(null);
		
    inputField.setPreferredSize(new Dimension(100,20));     
    inputField.setMinimumSize(new Dimension(100,20));
    
    table=new JTable();
    table.setPreferredScrollableViewportSize(new Dimension(600,300));
    scrollPane=new JScrollPane(table);
    scrollPane.setAutoscrolls(true);
    scrollPane.setPreferredSize(new Dimension(600,300));
    
    table.setRowSelectionAllowed(true);
    table.setRowHeight(20);
    numberLabel.setPreferredSize(new Dimension(100,20));
	} // constructor
	
	
	/**
	 * pindex is the one-based column whose value fills the text field when a row is selected.
	 */
	public ListTableDialog(String title,String sql,int pindex){
		this();
		this.sql=sql;
	  this.dlgTitle=title;
	  this.selectedCol=pindex;
	  init();
	} // constructor
	
	/**
	 * The dialog is created once on first use and reused after that, so later calls keep the first
	 * title. The value is cleared first so an earlier choice is not returned again.
	 */
	public String showDialog(Component cmp){
			opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
			if(dlg==null)	dlg = opt.createDialog(cmp, dlgTitle);
			dlg.setResizable(true);
			dlg.toFront();
			dlg.show();
		
		returnString=(String)opt.getValue(); 	
		return returnString;
	} // showDialog
	
	public void init(){
		try { 
			rs=DbServer.getDbServer("adbs").executeQuery(sql);	
		}catch(Exception ex){
			ex.printStackTrace();
			JOptionPane.showMessageDialog(dlg, "Query failed: "+ex, dlgTitle, JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A model other than the inner ListTableModel has to implement TableModelInteface so that
		// it receives the new result set. ListTableModel reads the rs field directly instead.
		if(!(model instanceof ListTableModel))
			((TableModelInteface)model).setResultset(rs);
		
		// setModel with the model already in place changes nothing, so a structure change is fired
		// to make the table reload columns and rows for the new result set.
		if(table.getModel()==model && model instanceof AbstractTableModel)
			((AbstractTableModel)model).fireTableStructureChanged();
		table.setModel(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new LSelectListener());

		numberLabel.setText("Total "+rs.size());
		inputPane.add(inputField,new GridBagConstraints(0,0,1,1,0,0,
						GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		inputPane.add(scrollPane,new GridBagConstraints(0,1,1,20,1,1,
						GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		
		inputPane.add(numberLabel,new GridBagConstraints(0,21,1,1,0,0,
							GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));	
		
		// inserted at index 1 of the option pane
		opt.add(inputPane,1);
	}// end of init
	
	public void reset(String title, String sql, int pindex,TableModel model){
		this.sql=sql;
	  this.dlgTitle=title;
	  this.selectedCol=pindex;
	  if(model!=null) this.model=model;
    init();
	}// end of reset
	
	public String getValue(){
		return inputField.getText().trim();
	}// end of getValue
	
	/**
	 * selectedCol is one-based, so it is shifted by one to reach the model column. For example,
	 * pindex 1 copies the "Device Name" column.
	 */
	class LSelectListener implements ListSelectionListener{
		public void valueChanged(ListSelectionEvent evt){
			int selectedRow=table.getSelectedRow();
			if(selectedRow<0) return;
			inputField.setText((String)model.getValueAt(selectedRow,selectedCol-1));
			numberLabel.setText(""+(selectedRow+1)+" of total "+model.getRowCount()); 
		}// end of valueChanged
	
	}// End of LSelectListener
	
	/**
	 * Read-only view of rs with seven fixed columns. Table column c reads result set column c+1,
	 * and the date, property and operation columns are converted for display.
	 */
	class ListTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row,int column){
			return false;
		}//end of isCellEditable
		
		public String getColumnName(int column){
			switch(column){
			case 0: return "Device Name";
			case 1: return "Date";
			case 2: return "Field Name";
			case 3: return "Previous Value";
			case 4: return "User Name";
			case 5: return "PI";
			case 6: return "Operation";
			default : return "";
			}
		}// end of getColumnName
		
		/**
		 * Takes the class of the first row's value at index column+1, and falls back to Object
		 * when that value is null.
		 */
		public Class<?> getColumnClass(int column){
			Object value=getValueAt(0,column+1);
			return value!=null ? value.getClass() : Object.class;
		}
		
		/**
		 * Left empty, so edits are dropped, in line with isCellEditable returning false.
		 */
		public void setValueAt(Object value, int row, int column){
		 }// end of setValueAt
	
		public int getColumnCount(){
			return 7;
		}// end of getColumnCount
		
		public Object getValueAt(int row, int column){
			switch(column){
				case 0: 
				case 2: 
				case 3: 
				case 4: 
						return rs.get(row,column+1); 
				case 1: 
						// The stored value is a count of seconds. It is offset by
						// DeviceToolManager.TIMEDIFFERENCESEC and then multiplied by 1000 to give
						// the milliseconds Date expects.
						Date d=new Date((DeviceToolManager.TIMEDIFFERENCESEC+((Integer)rs.get(row,column+1)).intValue())*1000L);
						return formatter.format(d);
				case 5: 
						return ZongHelp.getPropName(((Integer)rs.get(row,column+1)));
				case 6: 
					// Expands the one-letter operation codes U, A, D and O in any case. Any other
					// code is shown as stored.
					String tag=rs.get(row,column+1).toString();
					if(tag.equalsIgnoreCase("U"))
						return "Update";
					else if(tag.equalsIgnoreCase("A"))
						return "Add";
					else if(tag.equalsIgnoreCase("D"))
						return "Delete";
					else if(tag.equalsIgnoreCase("O"))
						return "Obsolete";
					else return tag;
				default:
						return "";
			}// end of switch
		}//end of getValueAt()
		
		public int getRowCount(){
			return rs.size();
		}//end of getRowCount()
	
	}// end of class ListTableModel
	
	
	protected String dlgTitle = "";
	protected JOptionPane opt  = new JOptionPane();
	protected JDialog     dlg;
	protected JPanel      inputPane;
	protected String      returnString;
	protected JTable  table;
	protected JTextField inputField=new JTextField(12);
	protected JLabel numberLabel=new JLabel();
	protected JScrollPane scrollPane;
	protected TableModel model=new ListTableModel();
	private String sql;
	int selectedCol=0;
	CachedResultSet rs;
	SimpleDateFormat formatter=new SimpleDateFormat("MMM-dd-yyyy hh:mm:ss");
}
