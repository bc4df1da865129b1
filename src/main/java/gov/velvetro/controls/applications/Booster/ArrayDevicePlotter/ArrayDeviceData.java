package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import gov.velvetro.controls.tools.drf2.Range;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the plotted array data: one row per array index of the plotted range, one column per
 * device. setupTable lays out an empty table; updateTable fills a device's column with the last
 * reading, element 0 in the row of the range's start index.
 */
@SuppressWarnings("serial")
public class ArrayDeviceData extends JPanel {

  private final DefaultTableModel model = new DefaultTableModel() {
    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };
  private String[] deviceNames = new String[0];

  public ArrayDeviceData() {
    super(new BorderLayout());
    JTable table = new JTable(model);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  /**
   * Rows for indexes start..end of the range, columns "Index" then the device names (trimmed).
   */
  public void setupTable(Range range, String[] names) {
    deviceNames = new String[names.length];
    Object[] columns = new Object[names.length + 1];
    columns[0] = "Index";
    for (int i = 0; i < names.length; i++) {
      deviceNames[i] = names[i].trim();
      columns[i + 1] = deviceNames[i];
    }
    int start = range.getStartIndex();
    int rows = Math.max(range.getEndIndex() - start + 1, 0);
    Object[][] data = new Object[rows][columns.length];
    for (int r = 0; r < rows; r++) {
      data[r][0] = start + r;
    }
    model.setDataVector(data, columns);
  }

  /**
   * Fills the column of every device with that name; readings past the last row are left out.
   */
  public void updateTable(String device, TimedDoubleArray result) {
    for (int c = 0; c < deviceNames.length; c++) {
      if (deviceNames[c].equals(device.trim())) {
        int row = 0;
        for (Double value : result) {
          if (row >= model.getRowCount()) break;
          model.setValueAt(value, row++, c + 1);
        }
      }
    }
  }
}
