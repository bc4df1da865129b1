/*
 * Table cell editor that shows the cell's text in a transparent, borderless field but never lets
 * editing start, since isCellEditable returns false. Cancelling and stopping do nothing, and only
 * one listener is kept without ever being notified.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class DescriptorCellEditor extends JTextField implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;
	
	public DescriptorCellEditor() {
		super();
		setOpaque( false );
		setBorder( null );
	}

	public void addCellEditorListener(CellEditorListener l) {
		// Each call replaces the previously stored listener.
		cellEditorListener = l;
	}
	
	public void cancelCellEditing() {
	}
	
	public Object getCellEditorValue() {
		return getText();
	}
	
	public Component getTableCellEditorComponent(
			JTable t ,Object v ,boolean isSelected ,int row ,int column)
    {
    	// The text comes from the table's own value at row and column rather than from v, and a
    	// null value there throws.
    	setText( t.getValueAt( row ,column ).toString() );
        
    	return this;
    }
    
    public boolean isCellEditable(EventObject e) {
    	return false;
    }
    
    public void removeCellEditorListener(CellEditorListener l) {
    }
    
    public boolean shouldSelectCell(EventObject e) {
    	return false;
    }
    
    public boolean stopCellEditing() {
       	return true;
    }

}
