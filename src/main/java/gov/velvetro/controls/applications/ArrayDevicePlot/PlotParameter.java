/*
 * Holds per-device plot settings as a table of at most four rows. Each row has five columns, in
 * order: name, min, max, color and element. Indexed getters accept rows 0 through devNum and
 * return null outside that range. getColor falls back to DEFAULT_COLOR for the row when no color
 * is stored.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.Color;

public class PlotParameter implements ADPConstant{
  /**
   * Highest row index the getters accept: 0 after the no-argument constructor, otherwise the row
   * count minus one.
   */
  private int devNum = 0;
  private Object[][] data;

  public PlotParameter () {
    // Four rows are allocated, but only row 0 is filled: min 0, max 8, the grid color and element
    // 8. The name stays null.
    data = new Object[4][5];
    data[0][1] = new Integer(0);
    data[0][2] = new Integer(8);
    data[0][3] = DEFAULT_GRID_COLOR;
    data[0][4] = new Integer(8);
  }

  public PlotParameter (int devNum) {
    // The row count is capped at four, so 6 gives four rows and a highest index of 3.
    if (devNum > 4) {
      devNum = 4;
    }

    data = new Object[devNum][5];
    this.devNum = devNum - 1;

  }

  public void setData (Object[][] data) {
   // Rejects null, more than four rows, or more than five columns in row 0, keeping the old table.
   // devNum is not updated here.
   if (data == null || data.length > 4 || data[0].length > 5) {
     System.out.println("too many device or column ...");
     return;
   }else {
   this.data = data;
   }
  }
  public Object[][] getData () {
   return data;
  }

  public Object[] getData (int i) {
   if (i < 0 || i > devNum) {
     return null;
   }
   return data[i];
  }
  /**
   * Counts the allocated rows, whether or not they are filled.
   */
  public int getDeviceNumber () {
    try {
      return data.length;
    }catch (Exception ex) {
      ex.printStackTrace();
    }
    return 0;
  }
  public void setData (Object[] o, int i) {
    try {
      data[i] = o;
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void setData (int min, int max, Color color,
                       String name,int element,int i) {
    try {
      data[i][0] = name;
      data[i][1] = new Integer(min);
      data[i][2] = new Integer(max);
      data[i][3] = color;
      data[i][4] = new Integer (element);
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  public Object getMin (int i) {
    if (i < 0 || i > devNum) {
      return null;
    }
    return data[i][1];
  }

  public Object getMax (int i) {
    if (i < 0 || i > devNum) {
      return null;
    }
    return data[i][2];
  }

  public Object getElement (int i) {
    if (i < 0 || i > devNum) {
      return null;
    }
    return data[i][4];
  }

  public Object getColor (int i) {
    if (i < 0 || i > devNum) {
      return null;
    }
    if (data[i][3] == null) {
      return DEFAULT_COLOR[i];
    }
    return data[i][3];
  }

  public String getName (int i) {
    if (i < 0 || i > devNum || data[i][0] == null) {
      return null;
    }
    return (String) data[i][0];
  }

  public Object [] getSingleDeviceParameter (int index) {
    try {
      return data[index];
    }catch (Exception ex ) {
      ex.printStackTrace();
    }
    return null;
  }

  public Object [] getSingleDeviceParameter (String deviceName) {
    try {
      for (int i = 0; i < data.length; i++) {
        // A row with a null name makes equals throw. The exception is printed and the search
        // returns null.
        if (data[i][0].equals(deviceName)) {
          return data[i];
        }
      }
    }catch (Exception ex ) {
      ex.printStackTrace();
    }
    return null;
  }

}
