package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Read-only table of the time stamps of gathered data. Column 0 is the time the table was built;
 * there is one further column per device.
 */
public class CorrelationDataJTable extends JTable {

    TableModel model;
    private static final long serialVersionUID = 1L;		// to eliminate warning
    int numCol = 0;
    int numRow = 0;
    public Color darkGreen = PXIEPulseCorrelatedDataGatherer.darkGreen;
    ArrayList<String> devices;					// should be the data devices, not the scan list devices
    ArrayList<Hashtable<String, DAQDataPoint>> dataList;

    /**
     * Constructor for this JTable containing the time stamps of the gathered data.
     * @param inputDevices the list of devices for this table.
     * @param dataList one hashtable of data points per row.
     */
    public CorrelationDataJTable(ArrayList<String> inputDevices, ArrayList<Hashtable<String, DAQDataPoint>> dataList) {

      devices = inputDevices;
      this.dataList = dataList;

      // Column 0 holds the table time, so three devices give four columns. The inner model reads
      // numCol and numRow, so both must be set before it is built.
      numCol = devices.size() + 1; 								// add col for table time
      numRow = dataList.size(); 

      // data model
      DataJTableModel dataTableModel = new DataJTableModel(devices, dataList, this);
      setModel(dataTableModel);
      model = this.getModel();
      // Assumes at least one device or table time column exists; it always does because of the +1.
      for (int i = 0; i < numCol; i++) {					// make columns wider
        getColumnModel().getColumn(i).setPreferredWidth(150);
      }
      setShowGrid(false);
    } // end of Constructor

    /**
     * Table model holding the table time and the time stamp of each device reading.
     */
    class DataJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;		// to eliminate warning
      String[] columnNames;
      Object[][] data;
      JTable jTable;
      ArrayList<String> devices;
      ArrayList<Hashtable<String, DAQDataPoint>> dataList;

      public DataJTableModel(ArrayList<String> inputDevices, ArrayList<Hashtable<String, DAQDataPoint>> dataList,
              JTable jTable) {

        this.devices = inputDevices;
        this.dataList = dataList;

        this.jTable = jTable;

        columnNames = new String[numCol];
        data = new Object[numRow][numCol];

        columnNames[0] = "Table Time";
        for (int i = 1; i < numCol; i++) {
          columnNames[i] = new String(inputDevices.get(i - 1));
        }

        Long longVal = null;
        // Taken once, so every row shows the same table time, the moment the model was built.
        long tableTime = (new Date()).getTime();
        for (int i = 0; i < numRow; i++) {
          data[i][0] = new Long(tableTime);
          Hashtable<String, DAQDataPoint> dataHt = dataList.get(i);
          for (int j = 1; j < numCol; j++) {												// skip [j=0], don't touch table time at [i][j=0]
            // A device missing from a row's hashtable shows -1 instead of a time stamp.
            DAQDataPoint dataPoint = dataHt.get(new String(devices.get(j - 1)));
            long value = -1;
            if (dataPoint != null) {
              value = dataPoint.timeStamp;
            }
            longVal = new Long(value);
            data[i][j] = longVal;
          } // end for j
        } // for i

      } // end Constructor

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
       * Row 0 decides each column's type, which is Long here, so the table must have at least one
       * row.
       */
      public Class<?> getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }

      public boolean isCellEditable(int row, int col) {
        return false;
      }

      /**
       * Not reached through editing, since isCellEditable is always false; only direct calls
       * change a cell.
       */
      public void setValueAt(Object value, int row, int col) {

        data[row][col] = value;

        fireTableCellUpdated(row, col);

      }

    } // end DataJTableModel class

  }
