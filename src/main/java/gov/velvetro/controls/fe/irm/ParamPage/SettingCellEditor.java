/*
 * Supplies an editable, right-aligned text field used as a JTable cell editor for setting values.
 * When editing starts it loads the cell's text, writes that same text into column 3 of the row,
 * and picks yellow or black text from the owning frame's displayMode; stopCellEditing passes the
 * upper-cased text to the one stored listener.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class SettingCellEditor extends JTextField implements TableCellEditor
{
	private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;
	/**
	 * Read on every edit start to choose the text color.
	 */
	ParamPageFrame frame;

	//Default constructor
	public SettingCellEditor(ParamPageFrame pageFrame)
	{
		frame=pageFrame;
		this.setOpaque(false);
		this.setCaretColor(Color.white);
		this.setBackground(Color.black);
		this.setForeground(Color.yellow);
		this.setBorder(null);
		this.setHorizontalAlignment(JTextField.RIGHT);
	}
	public void removeCellEditorListener(CellEditorListener l)	{}
	public boolean isCellEditable(EventObject anEvent)			{ return true;}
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
		// For example, editing row 2 copies that row's value into cell (2, 3) before the editor
		// appears.
		table.setValueAt(this.getText(),row,3);
		if(frame.displayMode == 4) setForeground(Color.yellow);
		else this.setForeground(Color.black);
		return (this);
	}
	public JToolTip createToolTip()
	{
		return (new PPToolTip());
	}
}
