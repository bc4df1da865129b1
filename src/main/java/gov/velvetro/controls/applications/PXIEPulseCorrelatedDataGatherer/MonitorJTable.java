/*
 * Lists monitor devices in a read-only Swing table with three columns, the device name, its min
 * and its max, and one row per MonitorDevice. The constructor sets numRow and numCol before
 * building the inner model, which sizes its arrays from them. An empty list falls back to a single
 * "No Monitors" cell.
 */
package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class MonitorJTable extends JTable {

    TableModel model;
    private static final long serialVersionUID = 1L;		// to eliminate warning
    int numCol = 0;
    int numRow = 0;
    public Color darkGreen = PXIEPulseCorrelatedDataGatherer.darkGreen;
    ArrayList<MonitorDevice> monitorDevices;
    
    /**
     * Constructor for this JTable listing the monitored devices and their limits.
     * @param monitorDevices the list of monitor devices for this table.
     */
    public MonitorJTable(ArrayList<MonitorDevice> monitorDevices) {

      this.monitorDevices = monitorDevices;

      // numCol is fixed at 3, so only an empty list reaches the one-by-one fallback.
      numCol = 3;
      numRow = monitorDevices.size();
      if ((numRow <= 0) || (numCol <= 0)) {
        numRow = 1;
        numCol = 1;
      }

      DataJTableModel dataTableModel = new DataJTableModel(monitorDevices, this);
      setModel(dataTableModel);
      model = this.getModel();
      for (int i = 0; i < numCol; i++) {					// make columns wider
        getColumnModel().getColumn(i).setPreferredWidth(150);
      }

    } // end of Constructor

    /**
     * Table model holding the monitor devices with their min and max values.
     */
    class DataJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;		// to eliminate warning
      String[] columnNames;
      Object[][] data;
      JTable jTable;
      ArrayList<MonitorDevice> monitorDevices;

      public DataJTableModel(ArrayList<MonitorDevice> monitorDevices, JTable jTable) {

        this.monitorDevices = monitorDevices;

        columnNames = new String[numCol];
        data = new Object[numRow][numCol];

        // numCol is 1 only in the fallback, so this test stands for an empty monitor list.
        if (numCol == 1) { // default case
          columnNames[0] = "No Monitors";
          data[0][0] = "No Monitors";
          return;
        }

        columnNames[0] = "Monitor";
        columnNames[1] = "Min";
        columnNames[2] = "Max";

        Double minVal, maxVal;

        // Row i mirrors monitorDevices.get(i): the name is copied into a new String and the limits
        // are boxed as Double.
        for (int i = 0; i < monitorDevices.size(); i++) {
          MonitorDevice md = monitorDevices.get(i);
          data[i][0] = new String(md.device);
          minVal = new Double(md.min);
          data[i][1] = minVal;
          maxVal = new Double(md.max);
          data[i][2] = maxVal;
        }

      }

      public int getColumnCount() {
        return columnNames.length;
      }

      public int getRowCount() {
        return data.length;
      }

      public String getColumnName(int col) {
        return columnNames[col];
      }

      public Object getValueAt(int row, int col) {
        return data[row][col];
      }

      /**
       * Class taken from row 0: String for the name and Double for the limits, or String for the
       * placeholder.
       */
      public Class<?> getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }

      public boolean isCellEditable(int row, int col) {

        return false;
      }

      /**
       * Cells cannot be edited through the table; this serves only updates made from code, and it
       * notifies listeners.
       */
      public void setValueAt(Object value, int row, int col) {

        data[row][col] = value;

        fireTableCellUpdated(row, col);

      }

    } // end DataJTableModel class

  }
