/*
 * Acts as a table cell editor built on a right-aligned label that never starts editing on its own,
 * since isCellEditable returns false. When asked for its component, it shows the cell's text and
 * writes that text into column 3 of the same row. stopCellEditing sends the text, uppercased, as
 * the source of a ChangeEvent to the one listener it holds.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class ReadingCellEditor extends JLabel implements TableCellEditor
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds at most one listener; each addCellEditorListener replaces the previous one, and
     * removeCellEditorListener leaves it in place.
     */
    CellEditorListener cellEditorListener;

    public ReadingCellEditor()
    {
        super();
        setBorder(null);
        setHorizontalAlignment(JLabel.RIGHT);
    }

    @Override
    public void addCellEditorListener(CellEditorListener cellEditorListener)
    {
        this.cellEditorListener = cellEditorListener;
    }

    @Override
    public void cancelCellEditing()
    {
        // Nothing
    }

    @Override
    public Object getCellEditorValue()
    {
        return getText();
    }

    @Override
    public boolean isCellEditable(EventObject arg0)
    {
        return false;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener arg0)
    {
        // Nothing
    }

    @Override
    public boolean shouldSelectCell(EventObject prompt)
    {
        return true;
    }

    @Override
    public boolean stopCellEditing()
    {
        // Needs addCellEditorListener to have been called first. The listener gets the uppercased
        // text as the event source, the String form that ParamPageTable.editingStopped casts.
        cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int col)
    {
        // The cell value must be non-null, because its toString gives the label text.
        setText(table.getValueAt(row, col).toString());
        // The text read from column col is copied into column 3 of the same row before the label
        // is returned.
        table.setValueAt(getText(), row, 3);
        setForeground(Color.white);
        return this;
    }
}
