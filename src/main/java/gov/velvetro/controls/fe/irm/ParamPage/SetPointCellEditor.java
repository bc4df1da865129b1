/*
 * Serves as a read-only, magenta-on-black JTable cell editor for set point values. The table loads
 * the cell's current text through getTableCellEditorComponent; a double click then calls
 * stopCellEditing, which passes the upper-cased text to the one stored listener and empties the
 * field.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SetPointCellEditor extends JTextField implements TableCellEditor
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds only the last listener added; each add replaces the one before.
	 */
	CellEditorListener cellEditorListener;
	
	//Default constructor
	public SetPointCellEditor()
	{
		this.setBackground(Color.black);
		this.setForeground(Color.magenta);
		this.setCaretColor(Color.white);
		this.setBorder(null);
		this.setHorizontalAlignment(JTextField.RIGHT);
		// Typing is blocked, so the shown value can only be committed unchanged.
		this.setEditable(false);
		this.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if(me.getClickCount() > 1) 
				{
					stopCellEditing();
				}
			}
		});
	}
	public void removeCellEditorListener(CellEditorListener l)	{}
	public boolean isCellEditable(EventObject anEvent)			{ return true;}
	public Object getCellEditorValue()							{ return getText(); }
	public void cancelCellEditing()								{}
	public boolean shouldSelectCell(EventObject anEvent) 		{ return true; }
	public void addCellEditorListener(CellEditorListener l)		{ cellEditorListener = l;}
	public boolean stopCellEditing() 							
	{
		cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
		// Cleared only after the listener runs, so a listener reading getCellEditorValue during
		// editingStopped still gets the text.
		this.setText("");
		return true; 
			
	}
	
	public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected, int row,int column) 
	{
		this.setText(table.getValueAt(row,column).toString());		
		this.setForeground(Color.magenta);
		return (this);
	}
	public JToolTip createToolTip()
	{
		return (new PPToolTip());
	}
}
