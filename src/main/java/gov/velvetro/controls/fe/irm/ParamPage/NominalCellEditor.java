/*
 * Gives nominal cells a text field editor with the page's tooltip style, but isCellEditable
 * answers false, so the table will not start editing with it. When it is used, stopCellEditing
 * sends the upper-cased text to the single listener stored by addCellEditorListener.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class NominalCellEditor extends JTextField implements TableCellEditor {

  private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;

  public NominalCellEditor() {

    setDragEnabled(true);
  }

  public void addCellEditorListener(CellEditorListener cellEditorListener) {
    this.cellEditorListener = cellEditorListener;
  }

  public void cancelCellEditing() {
  }

	public Object getCellEditorValue() {
		return getText();
	}
  
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Returns the field as it is, without loading the cell's value.
    return this;
  }

  public boolean isCellEditable(EventObject anEvent) {
    return false;
  }

  public void removeCellEditorListener(CellEditorListener listener) {
  }
  
  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }

  public boolean stopCellEditing() {
    // Needs addCellEditorListener to have run first, since only that stored listener is told.
    cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
    return true;
  }


  public JToolTip createToolTip() {
    return new PPToolTip();
  }
  
}
