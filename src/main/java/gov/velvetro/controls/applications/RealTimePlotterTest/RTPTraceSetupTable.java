package gov.velvetro.controls.applications.RealTimePlotterTest;

import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.FTPScope;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Six-row trace table. The columns are described in the constructor doc. validateTable() checks
 * every row and keeps a message for display.
 */
public class RTPTraceSetupTable extends JTable
{
  /**
   * Attached to the shared text-field cell editor, so it sees every keystroke in columns 1 to 3.
   */
  private class KeyListen extends KeyAdapter
  {
  public KeyListen() {}

  /**
   * Upper case the text field content and replace ';' with ':',
   * keeping the caret position.
   */
  public void keyReleased(KeyEvent e)
    {
    JTextField textField = (JTextField) e.getSource();
    // setText() moves the caret, so it is read first. Replacing ';' with ':' keeps the length, and
    // so does upper-casing plain ASCII, so the saved position stays in range.
    int caretPosition = ((JTextField) e.getSource()).getCaretPosition();

    textField.setText(textField.getText().toUpperCase().replace(";", ":"));
    textField.setCaretPosition(caretPosition);
    }
  /**
   * If the key press was enter, execute the run button pushed.
   */
  public void keyPressed(KeyEvent e)
    {
    // Enter runs the plot straight from the table. The parent frame is set in the constructor
    // before any key event can arrive.
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
      plotSetupFrame.getRunButton().doClick();
    }
  }
  /**
   * Registered on the column selection model. It moves the selection off the color column and
   * starts editing the landing cell.
   */
  private class ListSelectionListen implements ListSelectionListener
  {
  public ListSelectionListen() {}
  /**
   * When a value change moves to selections down in the table manage the edit cell
   * and properly edit the new cell.
   */
  public void valueChanged(ListSelectionEvent e)
    {
    // Only the final event of a selection change is handled, so intermediate drag events start no
    // edits.
    if(e.getValueIsAdjusting())
      return;

    // Caret of the editor being left, so the same position can be restored in the next text cell.
    int caretPosition = 0;
    int row = getSelectedRow();
    int col = getSelectedColumn();

    // Find the caret position for text field edit components
    if(editorComp instanceof JTextField)
      caretPosition = ((JTextField) editorComp).getCaretPosition();

    // Find the next cell. If it is at the max-1 column, wrap around.
    // Start at col = 1. Jump over the color column.
    while( col < 1
    ||    !isCellEditable(row, col))
      {
      // isCellEditable() is always true, so only col < 1 keeps the loop going. Column 0, or -1
      // with no selection, steps to column 1. Example: (2,0) becomes (2,1).
      col++;
      if(col > (getColumnCount() - 1))
        {
        col = 1;
        // If it is at the max row, wrap around, start at row = 1
        row = (row == (getRowCount() - 1) ? 1 : row + 1);
        }
      }

    // Scroll the table to the next cell
    final int finalRow = row;
    final int finalCol = col;
    // The selection change is deferred until this listener returns, because changing it here would
    // re-enter valueChanged(). The re-entered call finds col >= 1 and leaves the cell alone.
    EventQueue.invokeLater(new Runnable()
      {
      public void run()
        {
        changeSelection(finalRow, finalCol, false, false);

        }
      });

    // Just was selected, now edit it
    if(isCellEditable(row, col))
      {
      // If the col is maxed, need to move to the next row
      if(col == getColumnCount() - 1)
        {   
        editCellAt(row, col);
        if(row + 1 < getRowCount())
          row = (row + 1 < getRowCount() ? row + 1 : 1);
        }
        else
        editCellAt(row, col);

        // editCellAt() sets the protected editorComp field. Focusing it lets typing go straight
        // into the cell.
        if(editorComp != null)
          editorComp.requestFocusInWindow();

      // If a text field editor, restore the caret position
      if(editorComp instanceof JTextField)
        {
        // setCaretPosition() throws if the position is past the text. Example: caret 5 from
        // "X:ABCD", moving to an empty cell, is not restored.
        if(caretPosition <= ((JTextField) editorComp).getText().length())
        ((JTextField) editorComp).setCaretPosition(caretPosition);
        }
      // Combo box editors need no caret handling
      else if(editorComp instanceof JComboBox)
        {

        }
      }

    }
  }

private KeyListen keyListen = new KeyListen();
private RTPPlotSetupFrame plotSetupFrame;
private ListSelectionListen listSelectionListen = new ListSelectionListen();

/**
 * Header text only. It is replaced when validateTable() fails.
 */
private String validString = "Trace Setup Table:";

/**
 * Trace setup table. This view sets up the information needed to compose
 * an FTP for each trace. The model has 6 rows.
 * <br><br>
 * Row data is accessed by row #, col # in the table __not__ the model.
 * <br><br>Column Map:
 * <br> Col 0: Color - Color - Color chooser
 * <br> Col 1: Device - String - Device descriptor string
 * <br> Col 2: Min Value - String - Minimum scale for trace
 * <br> Col 3: Max Value - String - Maximum scale for trace
 * <br> Col 4: Range - String - Linear or log
 * <br> Col 5: Type - String - Line, line/points, points or bars.
 * <br> Col 6: Weight - Integer - Line weight 1 to 10
 *
 * @param plotSetupFrame - RTPPlotSetupFrame parent frame
 */
public RTPTraceSetupTable(RTPPlotSetupFrame plotSetupFrame)
  {
  super();
  this.plotSetupFrame = plotSetupFrame;

  // Create a table model for this table
  DefaultTableModel dtm = new DefaultTableModel();
  // Add the tables columns to the data module
  dtm.setColumnIdentifiers(new Object[]{"Color",
                                        "Device",
                                        "Min",
                                        "Max",
                                        "Range",
                                        "Type",
                                        "Weight"});
  // Add rows to this table in the module
  dtm.insertRow(0, new Object[]{Color.BLUE, "", "", "", "LINEAR", "LINE", 1});
  // Row values fix each column's class via getColumnClass(): Color, String, Integer.
  dtm.insertRow(1, new Object[]{Color.RED, "", "", "", "LINEAR", "LINE", 1});
  dtm.insertRow(2, new Object[]{Color.GREEN, "", "", "", "LINEAR", "LINE", 1});
  dtm.insertRow(3, new Object[]{Color.ORANGE, "", "", "", "LINEAR", "LINE", 1});
  dtm.insertRow(4, new Object[]{Color.MAGENTA, "", "", "", "LINEAR", "LINE", 1});
  dtm.insertRow(5, new Object[]{Color.LIGHT_GRAY, "", "", "", "LINEAR", "LINE", 1});
  // Keeps exactly six rows. Every loop below runs over getRowCount().
  dtm.setRowCount(6);
  // Add the data module for this view
  setModel(dtm);
  // Set up all of the UI needs
  setRowSelectionAllowed(false);
  // Left edge only, matching the header border's left edge.
  setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Constants.COLOR_BORDERS));
  setGridColor(Constants.COLOR_BORDERS);
  setRowHeight(20);
  getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Constants.COLOR_BORDERS));
  // Column reordering is off so the fixed indices used by the editors and validateTable() stay
  // correct.
  getTableHeader().setReorderingAllowed(false);

  // Prep for all of the possible cell edit components
  JComboBox rangeComboBox = new JComboBox();
  rangeComboBox.addItem("LINEAR");
  rangeComboBox.addItem("LOG");
  rangeComboBox.setBackground(Color.WHITE);
  rangeComboBox.setBorder(BorderFactory.createEmptyBorder());
  rangeComboBox.setFont(Constants.FONT_PLAIN);

  JComboBox typeComboBox = new JComboBox();
  typeComboBox.addItem("LINE");
  typeComboBox.addItem("LINE/POINTS");
  typeComboBox.addItem("POINTS");
  typeComboBox.addItem("BARS");
  typeComboBox.setBackground(Color.WHITE);
  typeComboBox.setBorder(BorderFactory.createEmptyBorder());
  typeComboBox.setFont(Constants.FONT_PLAIN);
  
  JComboBox weightComboBox = new JComboBox();
  weightComboBox.addItem(1);
  weightComboBox.addItem(2);
  weightComboBox.addItem(3);
  weightComboBox.addItem(4);
  weightComboBox.addItem(5);
  weightComboBox.addItem(6);
  weightComboBox.addItem(7);
  weightComboBox.addItem(8);
  weightComboBox.addItem(9);
  weightComboBox.addItem(10);
  weightComboBox.setBackground(Color.WHITE);
  weightComboBox.setBorder(BorderFactory.createEmptyBorder());
  weightComboBox.setFont(Constants.FONT_PLAIN);

  // Set the table cell renders for all chirldren
  setDefaultRenderer(Object.class, new RTPTableCellRenderer());
  // Lookup uses each value's runtime class. Color and String fall back to the Object renderer;
  // Integer and Double match their own entries.
  setDefaultRenderer(Integer.class, new RTPTableCellRenderer());
  setDefaultRenderer(Double.class, new RTPTableCellRenderer());

  JTextField textField = new JTextField();
  textField.addKeyListener(keyListen);
  textField.setBorder(BorderFactory.createEmptyBorder());
  textField.setHorizontalAlignment(JTextField.CENTER);
  textField.setFont(Constants.FONT_PLAIN);
  // Default editor for the Object-class columns, the String columns 1 to 3. One click starts
  // editing.
  setDefaultEditor(Object.class, new DefaultCellEditor(textField));
  ((DefaultCellEditor) getDefaultEditor(Object.class)).setClickCountToStart(1);

  // Add table cell editors as needed
  getColumnModel().getColumn(0).setCellEditor(new RTPTableCellColorEditor(plotSetupFrame));
  // Per-column editors take precedence over the default editor.
  getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(rangeComboBox));
  getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(typeComboBox));
  getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(weightComboBox));

  // When a selection changes listen and act
  getColumnModel().getSelectionModel().addListSelectionListener(listSelectionListen);
  }
/**
 * Get the type associated with a given column.
 */
public Class<? extends Object> getColumnClass(int col)
  {
  // Row 0 must hold a non-null value in every column, or this throws NullPointerException.
  return getValueAt(0, col).getClass();
  }
/**
 * All cells of the table are editable.
 * Use special RTP editor and renders.
 */
public boolean isCellEditable(int row, int col)
  {
  // The navigation loop relies on the col < 1 test alone to skip the color column.
  return true;
  }
/**
 * Stop the editing with a table cell.
 */
public void stopTableEditing()
  {
  // Commits any pending edit before validation reads values. Editors are shared per column, so one
  // editor may be stopped several times.
  for(int row = 0; row < getRowCount(); row++)
    for(int col = 0; col < getColumnCount(); col++)
      getCellEditor(row, col).stopCellEditing();
  }
/**
 * Test the parts of the table for validity
 */
public Boolean validateTable()
  {
  // Stop any editing going on
  stopTableEditing();
  
  Boolean valid = true;
  
  // Same header as the initial validString. Each failure appends its own line.
  StringBuffer stringBuffer = new StringBuffer("Trace Setup Table:");

  FTPScope ftpScope;
  FTPRequest ftpRequest;
  GenericPlotDisposition gpd;

  int deviceCount = 0;
  
  // An empty device string marks an unused row and is accepted. At least one row must hold a
  // resolved device, checked below.
  for(int i = 0; i < getRowCount(); i++)
    {
    // Test the color column items, a missing color is not valid
    if(! (getValueAt(i,0) instanceof Color)
    || getValueAt(i,0) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 0 is not valid");
      }
    // A null device string tests invalid
    if(getValueAt(i,1) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 1 is null");
      }
    // Test if there is device data found for this row
    else if(getValueAt(i,1).toString().length() > 0)
      {
      // Test if in a valid form
      if(getValueAt(i,1).toString().contains(":")
      && getValueAt(i,1).toString().length() >= 3
      && getValueAt(i,1).toString().indexOf(":") == 1)
        {

        // Set up the needed device request objects
        ftpScope = new FTPScope(1.0);
        // The request is built only to resolve the device. A device index <= 0 counts as unknown.
        gpd = new GenericPlotDisposition();
        ftpRequest = new FTPRequest(getValueAt(i,1).toString(), null, ftpScope, gpd);

        // Test to see if the device was validated
        if(ftpRequest.getDevice().getDeviceIndex() <= 0)
          {
          valid = false;
          stringBuffer.append("\n \t Row: " + i
                            + ", Col: 1 is not a valid device, Device Index: "
                            + ftpRequest.getDevice().getDeviceIndex());
          }
        else
          deviceCount++;
        }
      else
        {
        valid = false;
        stringBuffer.append("\n \t Row: " + i
                            + ", Col: 1 is not a valid device string");       
        }
      }
    // Test min (col 2) and max (col 3) for a valid number
    if(getValueAt(i,2) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 2 is null");
      }
    else if(getValueAt(i,2).toString().length() > 0)
      {
      try
        {
        // Empty min or max is allowed. Otherwise the text must parse as a double: "1e3" and " 2.5
        // " parse, "1,5" does not.
        Double.parseDouble(getValueAt(i,2).toString());
        }
      catch (NumberFormatException nfe)
        {
        valid = false;
        stringBuffer.append("\n \t Row: " + i + ", Col: 2 is not a valid number");
        }   
      }
    if(getValueAt(i,3) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 3 is null");
      }
    else if(getValueAt(i,3).toString().length() > 0)
      {
      try
        {
        Double.parseDouble(getValueAt(i,3).toString());
        }
      catch (NumberFormatException nfe)
        {
        valid = false;       
        stringBuffer.append("\n \t Row: " + i + ", Col: 3 is not a valid number");
        }   
      }
    if(getValueAt(i,4) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 4 is null");
      }
    if(getValueAt(i,5) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 5 is null");
      }
    if(getValueAt(i,6) == null)
      {
      valid = false;
      stringBuffer.append("\n \t Row: " + i + ", Col: 6 is null");
      }
   }
  // A table with every device cell empty fails here.
  if(deviceCount == 0)
    {
    valid = false;
    stringBuffer.append("\n \t No device(s) to plot");    
    }

  // The message is stored only on failure. After a later success, getValidateString() still
  // returns the last failure text.
  if(!valid)
    {
    System.out.println(stringBuffer.toString());
    setValidateString(stringBuffer.toString());
    }
  

  return valid;
  }
private void setValidateString(String string)
  {
  validString = string;
  }
public String getValidateString()
  {
  return validString;
  }
}
