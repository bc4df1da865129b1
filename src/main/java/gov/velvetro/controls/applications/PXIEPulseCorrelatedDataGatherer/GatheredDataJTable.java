/*
 * Shows gathered device readings in a read-only Swing table, with one column per device in
 * inputDevices and one row per hashtable in dataList. Each cell holds that device's reading in
 * that row. The outer constructor sets numRow and numCol before building the inner model, because
 * the model sizes its arrays from them. With no devices or no rows, the table shrinks to a single
 * "Bad Data" cell.
 */
package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class GatheredDataJTable extends JTable {

  TableModel model;
  private static final long serialVersionUID = 1L;		// to eliminate warning
  int numCol = 0;
  int numRow = 0;
  public Color darkGreen = PXIEPulseCorrelatedDataGatherer.darkGreen;
  ArrayList<String> devices;   // should be the data devices, not the scan list devices
  ArrayList<Hashtable<String, DAQDataPoint>> dataList;
  /**
   * True only when at least one device and one row exist; chooses between real data and the
   * placeholder cell.
   */
  boolean goodData = false;

  /**
   * Constructor for this JTable containing data gathered.
   * @param inputDevices the list of devices for this table.
   * @param dataList one hashtable of data points per row.
   */
  public GatheredDataJTable(ArrayList<String> inputDevices, ArrayList<Hashtable<String, DAQDataPoint>> dataList) {

    this.devices = inputDevices;
    this.dataList = dataList;

    numCol = 0;
    // A null device list counts as zero columns and so leads to the placeholder.
    if (inputDevices != null) {
      numCol = inputDevices.size();
    }
    numRow = dataList.size();

    if ((numRow > 0) && (numCol > 0)) {
      goodData = true;
    } else {
      // One row and one column give the model room for the placeholder and give getColumnClass a
      // cell at row 0 to read.
      numRow = 1;
      numCol = 1;
      goodData = false;
    }

    // data model
    DataJTableModel dataTableModel = new DataJTableModel(goodData, inputDevices, dataList, this);
    setModel(dataTableModel);
    model = this.getModel();
    for (int i = 0; i < numCol; i++) {					// make columns wider
      getColumnModel().getColumn(i).setPreferredWidth(150);
    }

    setShowGrid(false);

  } // end of Constructor

  /**
   * Table model holding the reading of each device per row.
   */
  class DataJTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;		// to eliminate warning
    String[] columnNames;
    boolean goodData;
    Object[][] data;
    JTable jTable;
    ArrayList<String> devices;
    ArrayList<Hashtable<String, DAQDataPoint>> dataList;

    public DataJTableModel(boolean goodData, ArrayList<String> inputDevices, ArrayList<Hashtable<String, DAQDataPoint>> dataList,
            JTable jTable) {

      this.goodData = goodData;
      this.devices = inputDevices;
      this.dataList = dataList;

      this.jTable = jTable;

      columnNames = new String[numCol];
      data = new Object[numRow][numCol];

      // Placeholder path: the single column then has class String.
      if (!goodData) {
        columnNames[0] = "Bad Data";
        data[0][0] = "Bad Data";
        return;
      }

      for (int i = 0; i < numCol; i++) {
        columnNames[i] = new String(inputDevices.get(i));
      }
      Double dblVal;
      int rowCnt = 0;
      double value = -100000.0;
      for (int i = 0; i < dataList.size(); i++) {
        Hashtable<String, DAQDataPoint> dataHt = dataList.get(i);
        for (int j = 0; j < numCol; j++) {
          // A device missing from a row's hashtable is shown as -100000.0, so every cell stays a
          // Double and the column class read from row 0 holds for all rows.
          DAQDataPoint dataPoint = dataHt.get(new String(devices.get(j)));
          if (dataPoint != null) {
            value = dataPoint.reading;
          } else {
            value = -100000.0;
          }
          dblVal = new Double(value);
          data[rowCnt][j] = dblVal;
        } // end for j
        // rowCnt always equals i, giving one table row per hashtable.
        rowCnt++;
      } // for i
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
     * Column class comes from row 0, so every cell in a column must share one type: Double for
     * real data, String for the placeholder.
     */
    public Class<?> getColumnClass(int c) {
      return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * isCellEditable is false, so only calls from code reach this; it stores the value and
     * notifies listeners.
     */
    public void setValueAt(Object value, int row, int col) {

      data[row][col] = value;

      fireTableCellUpdated(row, col);
    }

  } // end DataJTableModel class

}
