/*
 * A one-row table in which the user sets up one plot trace: colour, device, min, max, plot type,
 * rate and events. The Type column drives the other columns. Choosing a type in its combo box
 * rewrites the Device and Events cells and swaps the Rate combo's model. isCellEditable locks
 * Device unless the type is DEVICE and locks Events for ONCE and ONCE+. The column selection
 * listener skips locked cells and moves to the next editable one. Typed text is forced to upper
 * case with ';' turned into ':', and Enter clicks the setup frame's run button. validateTable ends
 * editing and checks every cell, keeping a message on failure.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class RTPPlotSetupTable extends JTable {

  /**
   * Editor for the Rate column; ActionListen swaps its model between the two models below
   * according to the selected type.
   */
  private JComboBox rateComboBox;
  private DefaultComboBoxModel rateComboBoxModel;
  /**
   * Editor for the Type column; each change of selection runs ActionListen.
   */
  private JComboBox typeComboBox;
  private DefaultComboBoxModel eventComboBoxModel;
  private ActionListen actionListen = new ActionListen();
  private KeyListen keyListen= new KeyListen();
  private ListSelectionListen listSelectionListen = new ListSelectionListen();
  private RTPPlotSetupFrame plotSetupFrame;
  
  /**
   * Message from the last failed validateTable call; it starts as the bare header and is written
   * only when validation fails.
   */
  private String validString = "Plot Setup Table:";


  public RTPPlotSetupTable(RTPPlotSetupFrame plotSetupFrame) {

    this.plotSetupFrame=plotSetupFrame;
    DefaultTableModel tableModel = new DefaultTableModel();
    tableModel.setColumnIdentifiers(new Object[]{"Color", "Device", "Min", "Max", "Type", "Rate", "Events"});
    // The single default row; every column index used in this class (0 colour through 6 events)
    // follows this order, and getColumnClass reads the classes of these values.
    tableModel.insertRow(0, new Object[] {Color.WHITE, "TIME", "0.0", "600.0", "ONCE+", "AUTO", "" });
    tableModel.setRowCount(1);
    this.setModel(tableModel);
    
    this.setRowSelectionAllowed(false);

    setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Constants.COLOR_BORDERS));
    setGridColor(Constants.COLOR_BORDERS);
    setRowHeight(20);
    
    getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Constants.COLOR_BORDERS));    
    getTableHeader().setReorderingAllowed(false);

    rateComboBoxModel = new DefaultComboBoxModel(new String[] {"AUTO", "1 Hz", "5 Hz", "15 Hz"});

    eventComboBoxModel = new DefaultComboBoxModel(new String[] {"AUTO", "1 Hz", "5 Hz", "15 Hz", "200 Hz", "720 Hz", "1440 Hz"});
    
    rateComboBox = new JComboBox(rateComboBoxModel);
    rateComboBox.setEditable(false);
    rateComboBox.setSelectedIndex(0);
    rateComboBox.setBackground(Color.WHITE);
    rateComboBox.setFont(Constants.FONT_PLAIN);
    rateComboBox.setBorder(BorderFactory.createEmptyBorder());

    typeComboBox = new JComboBox();
    typeComboBox.addItem("ONCE+");
    typeComboBox.addItem("ONCE");
    typeComboBox.addItem("DEVICE");
    typeComboBox.setSelectedIndex(0);
    typeComboBox.setBackground(Color.WHITE);
    typeComboBox.setFont(Constants.FONT_PLAIN);
    typeComboBox.setBorder(BorderFactory.createEmptyBorder());
    typeComboBox.addActionListener(actionListen);    

    // Registered for both Object and Double so that columns reporting either class get the same
    // custom renderer.
    setDefaultRenderer(Object.class, new RTPTableCellRenderer());    
    setDefaultRenderer(Double.class, new RTPTableCellRenderer());    

    JTextField textField = new JTextField();
    textField.addKeyListener(keyListen);
    textField.setFont(Constants.FONT_PLAIN);
    textField.setBorder(BorderFactory.createEmptyBorder());
    textField.setHorizontalAlignment(SwingConstants.CENTER);
    // Text editor for every column not given its own editor below; one click starts editing.
    setDefaultEditor(Object.class, new DefaultCellEditor(textField));
    ((DefaultCellEditor) this.getDefaultEditor(Object.class)).setClickCountToStart(1);

    // The colour column gets its own editor, which is handed the setup frame.
    getColumnModel().getColumn(0).setCellEditor(new RTPTableCellColorEditor(plotSetupFrame));
    getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(typeComboBox));
    getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(rateComboBox));

    getColumnModel().getSelectionModel().addListSelectionListener(listSelectionListen);

  }

  private class ActionListen extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      // ONCE and ONCE+ fix the device to TIME, clear the events and use the plain rate list;
      // DEVICE clears the device so the user can type one.
      if (typeComboBox.getSelectedItem().toString().equals("ONCE+") || typeComboBox.getSelectedItem().toString().equals("ONCE")) {
        setValueAt("TIME", 0, 1);
        setValueAt("", 0, 6);
        rateComboBox.setModel(rateComboBoxModel);
      } else if (typeComboBox.getSelectedItem().toString().equals("EVENT")) {
        setValueAt("SECONDS", 0, 1);
        setValueAt("", 0, 6);
        // The event-rate model adds 200, 720 and 1440 Hz to the plain rate choices.
        rateComboBox.setModel(eventComboBoxModel);
      } else if (typeComboBox.getSelectedItem().toString().equals("DEVICE")) {
        setValueAt("", 0, 1);
        setValueAt("", 0, 6);
        rateComboBox.setModel(rateComboBoxModel);
      }
    }
  }

  /**
   * The column class is taken from the row-0 value itself, e.g. Color for column 0 and String for
   * the other cells of the default row.
   */
  public Class<? extends Object> getColumnClass(int col) {
    return (Class<? extends Object>) getValueAt(0, col).getClass();
  }
  
  private class KeyListen extends KeyAdapter {
    public void keyReleased(KeyEvent e) {
      // After every key release the text is upper-cased and ';' becomes ':', e.g. m;abc becomes
      // M:ABC; the caret offset is saved first and put back after setText.
      JTextField c = (JTextField) e.getSource();
      int l = ((JTextField) e.getSource()).getCaretPosition();
      c.setText(c.getText().toUpperCase().replace(";", ":"));
      c.setCaretPosition(l);
    }
    public void keyPressed(KeyEvent e) {
      // Enter starts the plot through the setup frame's run button.
      if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
        plotSetupFrame.getRunButton().doClick();
      } 
    }
  }

  /**
   * Asks the row-0 editor of each column to stop, so the model holds what was typed before it is
   * read.
   */
  public void stopTableEditing() {
    for (int i=0; i < getColumnCount(); i++) {
      this.getCellEditor(0, i).stopCellEditing();
    }
  }
  
  /**
   * Returns true only if every check passes; the checks go on after a failure so the message lists
   * every bad cell.
   */
  public Boolean validateTable() {
    
    stopTableEditing();
    
    Boolean valid = true;
    
    StringBuffer sb = new StringBuffer("Plot Setup Table:");
    
    // The colour cell must hold a Color object.
    if (!(getValueAt(0, 0) instanceof Color) || getValueAt(0, 0) == null ) {
      sb.append("\n \t Row: 0, Col: 0 is not valid");
      valid = false;
    }    

    if (getValueAt(0, 1) == null) {
      sb.append("\n \t Row: 0, Col: 1 is null");
      valid = false;
    } else if (getValueAt(0, 1).toString().length() > 0 && getValueAt(0, 4).toString().equals("DEVICE")) {
      if (getValueAt(0, 1).toString().contains(":") && getValueAt(0, 1).toString().length()>=3 && getValueAt(0, 1).toString().indexOf(":") == 1) {
        // The name is resolved through an FTPRequest, and a device index of zero or less marks it
        // as unknown.
        FTPScope ftpScope = new FTPScope(1.0);
        GenericPlotDisposition gpd = new GenericPlotDisposition();
        FTPRequest ftpr = new FTPRequest(getValueAt(0, 1).toString(), null, ftpScope, gpd);
        if (ftpr.getDevice().getDeviceIndex() <= 0) {
          sb.append("\n \t Row: 0, Col: 1 is not a valid device, Device Index: "+ftpr.getDevice().getDeviceIndex());
          valid = false;          
        }        
      } else {
        sb.append("\n \t Row: 0, Col: 1 is not a valid device string");
        valid = false;
      }
    }

    if (getValueAt(0, 2) == null) {
      sb.append("\n \t Row: 0, Col: 2 is null");
      valid = false;
    } else if (getValueAt(0, 2).toString().length() > 0) {
      try {
        Double.parseDouble(getValueAt(0, 2).toString());
      } catch(NumberFormatException e){
        sb.append("\n \t Row: 0, Col: 2 is not a valid number");
        valid = false;
      }
    }

    if (getValueAt(0, 3) == null) {
      sb.append("\n \t Row: 0, Col: 3 is null");
      valid = false;
    } else if (getValueAt(0, 3).toString().length() > 0) {
      try {
        Double.parseDouble(getValueAt(0, 3).toString());
      } catch (NumberFormatException e) {
        sb.append("\n \t Row: 0, Col: 3 is not a valid number");
        valid = false;
      }
    }

    if (getValueAt(0, 4) == null) {
      sb.append("\n \t Row: 0, Col: 4 is null");
      valid = false;
    }

    if (getValueAt(0, 5) == null) {
      sb.append("\n \t Row: 0, Col: 5 is null");
      valid = false;
    }

    if (getValueAt(0, 6) == null) {
      sb.append("\n \t Row: 0, Col: 6 is null");
      valid = false;
    }
      
    // The message is printed and stored only on failure.
    if (!valid) {
      System.out.println(sb.toString());
      setValidateString(sb.toString());
    }
    
    return valid;
  }
    
  private void setValidateString(String message) {
    validString = message;
  }
  
  public String getValidateString() {
    return validString;
  }
     
  /**
   * Editability depends only on the Type cell, never on the row: Device is editable only for
   * DEVICE, Events is not editable for ONCE or ONCE+, and every other cell stays editable.
   */
  public boolean isCellEditable(int row, int col) {
    if (col == 1 && getValueAt(0, 4).toString().equals("DEVICE") == false) {
      return false;
    } else if ( (getValueAt(0, 4).toString().equals("ONCE+") && col == 6) || (getValueAt(0, 4).toString().equals("ONCE") && col == 6) ) {
      return false;
    }
    return true;
  }
  
  /**
   * When a column is selected, moves the selection and editing to the nearest editable cell at or
   * to the right of it, never column 0; past the last column it wraps back to column 1. For
   * example, with type ONCE, selecting Device (column 1) moves to Min (column 2).
   */
  private class ListSelectionListen implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      
      if (e.getValueIsAdjusting()) {
        return; //don't do anything while the selection is still adjusting
      }
      
      final int row;
      final int col;
      int position=0;
      
      row = getSelectedRow();
      col = getSelectedColumn();
      // The caret offset in the editor being left is saved so it can be restored in the next text
      // editor.
      if (editorComp instanceof JTextField) {
        position = ((JTextField) editorComp).getCaretPosition();
      }

      int nextRow = row;
      int nextCol = col;
      
      while (true) {
        if (nextCol < 1) {
          nextCol++;
          continue;
        }        
        
        if (isCellEditable(nextRow, nextCol)) {
          break;
        } else {
          nextCol++;
        }
        
        if (nextCol > getColumnCount()-1 ) {
          nextCol=1;
          nextRow = nextRow == getRowCount()-1 ? 1 : nextRow + 1  ;
        }
        
      }
      
      final int finalRow = nextRow;
      final int finalCol = nextCol;
      
      // The selection change is put on the event queue because changing the selection inside this
      // listener would fire the listener again at once.
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          changeSelection(finalRow, finalCol, false, false);
        }
      });
      
      Boolean keepEditing = isCellEditable(nextRow, nextCol);
      if (!keepEditing) {
        return;
      }

      if (nextCol == getColumnCount()-1) {
        editCellAt(nextRow, nextCol);
        if (nextRow+1 < getRowCount()) {
          nextCol=1;
          nextRow++;
        }        
      } else {
        editCellAt(nextRow, nextCol);
      }

      // Focus goes to the new editor so that typing goes straight into it.
      if (editorComp != null) {
        editorComp.requestFocusInWindow();
      }
      
      if (editorComp instanceof JTextField ) {
        // The caret is restored only if it fits the new text, e.g. offset 5 is skipped for a
        // three-character field.
        if (position <= ((JTextField) editorComp).getText().length() ) {
          ((JTextField) editorComp).setCaretPosition(position);
        }
      } else if (editorComp instanceof JComboBox) {
      }
    
    }
  }
  

  
}
