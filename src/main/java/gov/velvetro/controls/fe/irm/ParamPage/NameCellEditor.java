/*
 * Edits a table cell as a text field that upper-cases its text, starts a copy drag of that text on
 * mouse press, and passes key commands to the page frame. The table calls
 * getTableCellEditorComponent to load the cell's value and colour it by the frame's displayMode,
 * then calls stopCellEditing, which sends the upper-cased text to the one stored listener.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class NameCellEditor extends JTextField implements TableCellEditor {

  private static final long serialVersionUID = 1L;
	CellEditorListener cellEditorListener;
  /**
   * Static, so all instances use the frame given to the most recent constructor.
   */
  static ParamPageFrame frame;

  public NameCellEditor(ParamPageFrame frame) {
    NameCellEditor.frame = frame;

    setBackground(Color.black);
    setForeground(Color.white);
    setOpaque(false);
    setCaretColor(Color.white);
    setDragEnabled(true);
    setTransferHandler(new TransferHandler("text")); // to transfers string contents of text component
    addMouseListener(new DragMouseAdapter()); 

    this.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_F7) {
          Point point = getLocation();
          // The editor lies over the cell it edits, so its y divided by its height gives the row
          // when rows share that height: y 80 and height 16 give row 5.
          int row = point.y/getHeight();
          NameCellEditor.frame.startHelp(row);
        }

				 // The "Enter", or "Return", key was pressed
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
          NameCellEditor.frame.transferFocus();
        }

				// Runs on press, before the typed character is inserted, so a new character is
				// upper-cased only on the next press or in stopCellEditing.
				setText(getText().toUpperCase());
      }
    });

    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        setCaretColor(Color.white);
      }
    });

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
    // Reads the model value at row and column, not the value argument; a null cell makes toString
    // throw.
    setText(table.getValueAt(row,column).toString());
    // display mode 4 is the ACNET color scheme
    if (frame.displayMode == 4) {
      setForeground(Color.cyan);
    } else {
      setForeground(Color.black);
    }
    return this;
  }

  public boolean isCellEditable(EventObject anEvent) {
    return true;
  }

  public void removeCellEditorListener(CellEditorListener listener) {
  }
  
  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }

  public boolean stopCellEditing() {
    // Only the listener stored by addCellEditorListener is told, so one must be set first; the
    // event's source is the upper-cased text, not this editor.
    cellEditorListener.editingStopped(new ChangeEvent(getText().toUpperCase()));
    return true;
  }


  private class DragMouseAdapter extends MouseAdapter {
    public void mousePressed(MouseEvent event) {
      JComponent jComponent = (JComponent)event.getSource(); 
      TransferHandler transferHandler = jComponent.getTransferHandler();
      // COPY leaves the text in this field; the "text" handler exports what getText returns.
      transferHandler.exportAsDrag(jComponent, event, TransferHandler.COPY);
    }
  }

}
