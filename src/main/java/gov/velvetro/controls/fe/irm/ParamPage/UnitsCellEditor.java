/*
 * Defines a white-on-black, right-aligned text field cell editor for unit values. Its
 * isCellEditable answers false, so JTable's editCellAt declines to start editing with it for any
 * event. If its component is requested anyway, it loads the cell text and copies it into column 3
 * of the same row, and a later stopCellEditing sends the upper-cased text to the one stored
 * listener.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class UnitsCellEditor extends JTextField implements TableCellEditor
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds only the most recently added listener.
	 */
	CellEditorListener cellEditorListener;
	
	//Default constructor
	public UnitsCellEditor()
	{
		this.setBackground(Color.black);
		this.setForeground(Color.white);
		this.setBorder(null);
		this.setHorizontalAlignment(JTextField.RIGHT);		
	}
	
	public void removeCellEditorListener(CellEditorListener l)	{}
	public boolean isCellEditable(EventObject anEvent)			{ return false;}
	public Object getCellEditorValue()							{ return getText(); } 
	public void cancelCellEditing()								{ }
	public boolean shouldSelectCell(EventObject anEvent) 		{ return true; }
	public void addCellEditorListener(CellEditorListener l)		{ cellEditorListener = l;}
	public boolean stopCellEditing() 							
	{
		cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase())); 
		return true;			
	}
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected, int row,int column) 
	{
		this.setText(table.getValueAt(row,column).toString());		
		table.setValueAt(this.getText(),row,3);
		this.setForeground(Color.white);
		return (this);
	}
}
