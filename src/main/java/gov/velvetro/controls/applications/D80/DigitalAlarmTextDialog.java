/*
 * Shows the digital alarm texts of one device property in a table and turns the edited rows into a
 * device command. resetTable queries the rows for the property's di, and initNewModelData copies
 * them into v_data with mask and condition as eight-digit hex strings. resetModel is called after
 * each change to v_data. addAction and modifyAction append or replace rows from an InputDialog.
 * saveAction writes the rows into d80.mainChanged before the superclass save, and copyAction
 * reloads rows for this.di after the superclass copy.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DigitalAlarmTextDialog extends EditDialog implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	
	public DigitalAlarmTextDialog(D80MainWindow mainWindow, DeviceProperty theProperty) {
    super(mainWindow, theProperty);
    init();
  }
  void init() {
    textTable = new JTable();
    textTable.setPreferredScrollableViewportSize(new Dimension(420, 240));
    scrollPane = new JScrollPane(textTable);
    scrollPane.setAutoscrolls(true);
    scrollPane.setPreferredSize(new Dimension(420, 240));
    textTable.setShowVerticalLines(false);
    textTable.setCellSelectionEnabled(false);
    textTable.setRowSelectionAllowed(true);
    ListSelectionModel rowSM = textTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()) {
          return;
        }
      }
    });
    setBounds(100,200,480,330);
    contentPane.setPreferredSize(new Dimension(460, 260));
    contentPane.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    resetTable();
  }
  /**
   * Joins device_digital_alarm to alarm_text on alarm_text_id for one di through the "adbs"
   * server; any exception is printed and yields null, so every caller must handle a null result.
   */
  private CachedResultSet getAlarmText(int di) {
    String query = " select text,priority,mask,condition from accdb..device_digital_alarm a,accdb..alarm_text t where a.alarm_text_id=t.alarm_text_id and di = " + di;
    CachedResultSet result = null;
    try {
      query = " select text,priority,mask,condition from accdb.device_digital_alarm a,accdb.alarm_text t where a.alarm_text_id=t.alarm_text_id and di = " + di;
      result = DbServer.getDbServer("adbs").executeQuery(query);
    } catch(Exception e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  }
  /**
   * Rebuilds v_data and v_column from scratch. When tableModel is null, v_data stays empty but the
   * four column names are still added, so the table shows headers with no rows.
   */
  private void initNewModelData() {
    v_data = new Vector<Vector<Object>>();
    v_column = new Vector<String>();
    if(tableModel != null) {
      for(int i = 0; i < tableModel.getRowCount(); i++) {
        Vector<Object> row_data = new Vector<Object>();
        row_data.add(tableModel.getValueAt(i, 0));
        row_data.add(tableModel.getValueAt(i, 1));
        // Columns 2 and 3 of the result are cast to Integer, so a result that holds another type
        // there throws ClassCastException here.
        String bitStr = Integer.toHexString(((Integer)tableModel.getValueAt(i,2)).intValue()).trim();
        // zero.substring supplies the leading zeros: mask 31 gives "1f", substring(2) gives
        // "000000", and the cell becomes "0000001f". A negative int already has eight hex digits
        // and gets no padding.
        row_data.add(zero.substring(bitStr.length()) + bitStr);
        bitStr = Integer.toHexString(((Integer)tableModel.getValueAt(i,3)).intValue()).trim();
        row_data.add(zero.substring(bitStr.length()) + bitStr);
        v_data.add(row_data);
      }
    } 
    v_column.add("Text");
    v_column.add("Priority");
    v_column.add("Mask");
    v_column.add("Condition");

    resetModel();
  }
  void resetTable() {
    try {
      // The catch here covers theProperty.getDi(), since getAlarmText handles its own query
      // failures by returning null.
      tableModel = getAlarmText(theProperty.getDi());
    } catch(Exception e) {
      e.printStackTrace();
      tableModel = null;
    }
    initNewModelData();

    // These indexes rely on the four columns added in initNewModelData; a model with fewer columns
    // makes getColumn throw.
    textTable.getColumnModel().getColumn(0).setPreferredWidth(140);
    textTable.getColumnModel().getColumn(1).setPreferredWidth(20);
    textTable.getColumnModel().getColumn(2).setPreferredWidth(80);
    textTable.getColumnModel().getColumn(3).setPreferredWidth(80);
  }
  void addAction() {
    // The third field feeds both the mask and the condition of the new row, and it starts as the
    // eight-zero string.
    InputDialog inputDialog = new InputDialog("Add Digital Alarm Text", 3);
    inputDialog.setLabelText_1("Text");
    inputDialog.setLabelText_2("Priority");
    inputDialog.setLabelText_3("Mask & Condition");
    inputDialog.setInitValue(1, "");
    inputDialog.setInitValue(3, zero);
    inputDialog.init();
    String sOption = inputDialog.showDialog(this);
    // Any option other than OK leaves v_data unchanged.
    if(sOption != "OK") return;
    String theText = inputDialog.getInput_1();
    String thePriority = inputDialog.getInput_2();
    String theMask = inputDialog.getInput_3();
    // Add new result into v_data
    Vector<Object> aVector = new Vector<Object>();
    aVector.add(theText);
    // A priority that is not an integer throws NumberFormatException here, before the row is
    // added.
    aVector.add(new Integer(thePriority));
    aVector.add(theMask);
    aVector.add(theMask);
    v_data.add(aVector);
    resetModel();    
  }
  void saveAction() {
    String theCommand = "";
    int rowNu = textTable.getRowCount();
    // An empty table is saved as a delete command under key 89, unless the rows could not be read.
    // Otherwise the whole row list is saved under key 22.
    if(rowNu == 0) {
      if(tableModel == null) {
        JOptionPane.showMessageDialog(this, "The alarm texts could not be read, so they were not deleted.");
        return;
      }
      d80.mainChanged.put(new Integer(89), "DLP DGALTX\n"); // DELETE
    } else {
      theCommand += "PRO DGALTX(";
      int i = 0;
      do{
        // Each row is written in the order mask, condition, priority, quoted text, read from
        // newModel columns 2, 3, 1 and 0.
        theCommand += newModel.getValueAt(i, 2) + "," + newModel.getValueAt(i, 3) + "," + newModel.getValueAt(i, 1) + ",\"" + ((String)newModel.getValueAt(i, 0)).trim() + "\",\n";
        i++;
      } while(i < rowNu);
      // This drops the ",\n" after the last row. One row with mask 0000001f, condition 00000001,
      // priority 2 and text X becomes PRO DGALTX(0000001f,00000001,2,"X").
      theCommand = theCommand.substring(0, theCommand.lastIndexOf(",")) + ")\n";
      d80.mainChanged.put(new Integer(22), theCommand);
    }
    super.saveAction();
  }
  void modifyAction() {
    // The selected view row is used directly as the index into v_data.
    int selectedRow = textTable.getSelectedRow();
    if(selectedRow == -1) {
      JOptionPane.showMessageDialog(this, "You must select a record to modify.");
      return;
    }
    Vector<Object> aVector = v_data.get(selectedRow);
    InputDialog inputDialog = new InputDialog("Modify Digital Alarm Text", 3);
    inputDialog.setLabelText_1("Text");
    inputDialog.setLabelText_2("Priority");
    inputDialog.setLabelText_3("Mask & Condition");
    inputDialog.setInitValue(1, (String)aVector.get(0));
    inputDialog.setInitValue(2, ((Integer)aVector.get(1)).toString());
    // The condition is not prefilled; whatever the third field holds on OK replaces both mask and
    // condition.
    inputDialog.setInitValue(3, (String)aVector.get(2));
    inputDialog.init();
    String sOption = inputDialog.showDialog(this);
    if(sOption != "OK") return;
    String theText = inputDialog.getInput_1();
    String thePriority = inputDialog.getInput_2();
    String theMask = inputDialog.getInput_3();
    // Replace the selected row of v_data with the new result
    Vector<Object> bVector = new Vector<Object>();
    bVector.add(theText);
    bVector.add(new Integer(thePriority));
    bVector.add(theMask);
    bVector.add(theMask);
    v_data.set(selectedRow, bVector);
    resetModel();
  }
  void copyAction() {
    super.copyAction();
    // Reads rows for this.di rather than theProperty's di. A failed query leaves tableModel null,
    // and the table then shows no rows.
    tableModel = getAlarmText(this.di);
    initNewModelData();
  }
  /**
   * Pad string for the hex cells and the initial mask value; its eight characters set the padded
   * width.
   */
  String zero = "00000000";
}
