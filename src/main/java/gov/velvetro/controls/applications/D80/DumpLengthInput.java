/*
 * Shows a three-column editable table of device, length and offset rows for an array supplied by
 * the caller, and returns the edited array through getInputs. The constructor copies the outer
 * array, sets every row's offset to "0", and then installs the inner table model. That model reads
 * and writes the same rows that getInputs returns.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DumpLengthInput extends JPanel implements ArrayInputInterface
{
  private static final long serialVersionUID = 1L;
/*************************************
*Construct DumpLengthinput
*/  
  
  public DumpLengthInput(Object array[][])
  {
    super(new GridBagLayout());
    origin = array;
    // Only the outer array is copied, so each row is shared with the caller's array. Writes to
    // data[i][j], including the offset preset below, also appear in origin. Each row needs at
    // least three entries.
    data = new Object[array.length][];
    System.arraycopy(origin,0,data,0,origin.length);
    table = new JTable();
    Dimension dim = new Dimension(300,400);
    table.setPreferredScrollableViewportSize(dim);
    scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(dim);
    table.setShowVerticalLines(false);
    table.setRowHeight(20);
    //Preset dump offset value "0"
    for(int i=0; i<data.length;i++)
       data[i][2] = "0";   
    
    table.setModel(new DumpModel());
    add(scrollPane, 
        new GridBagConstraints(0,0,1,1,1.0,1.0,
        GridBagConstraints.EAST, GridBagConstraints.BOTH,
        new Insets(2,2,2,2),0,0));
   }
  
  // ArrayInputInterface.getInputs  
  public Object [][] getInputs()
  {
    return data;
  }
  
  Object[][] data, origin;
  JTable table;
  JScrollPane scrollPane;
  
  class DumpModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
	/**
	 * Column 0, the device, is read-only; the length and offset columns can be edited.
	 */
	public boolean isCellEditable(int i, int j)
    {
      if(j==0)
        return false;
      else 
        return true;
    }
    public String getColumnName(int c)
    {
      switch(c)
      {
        case 0: return "Device";
        case 1: return "Length";
        case 2: return "Offset";
        default: return "";
      }
		
    }
    /**
     * Accepts only text that parses as an int and stores its plain form, so "007" becomes "7". A
     * null becomes "0", and bad input shows a message and leaves the cell unchanged.
     */
    public void setValueAt (Object a, int i, int j)
    {
      if(a == null)
        a="0";
      String checked;
      
      try
      {
        checked = new Integer((String)a).toString();
      }
      catch(NumberFormatException e)
      {
        JOptionPane.showMessageDialog(null,"Invalid Number formate.Enter again.");
        return;
      }
      data[i][j] = checked;
      fireTableCellUpdated(i,j);
    }

    
    public int getColumnCount(){return 3;}
    public int getRowCount(){return data.length;}
    public Object getValueAt (int r,int c){return data[r][c];}
    public Class<?> getColumnClass( int c)  { return "".getClass(); }
  }
 
}
