package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants {
  public static final Color darkGreen = new Color(0, 100, 0);

  /**
   * Updated by ClockEventJTable edits; -1 after an unknown item.
   */
  int daqClockEvent = 29;
  /**
   * At most three decimals, e.g. 1.23456 shows as 1.235 and 0.1 as 0.1.
   */
  NumberFormat nf = new DecimalFormat("#0.###"); 

  /**
   * Fourteen entries each, one per module, indexed by iModule, so iModule must be 0..13. Table
   * edits write straight into these static arrays, shared by every instance.
   */
  static double[] deltaScanSteps = new double[]{20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20., 20.};
  static double[] deltaScanmm    = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
  static double[] startPosition  = new double[]{-50., -50., -50., -50., -50., -50., -50., -50., -50., -50., -50., -50., -50., -50.};
  static double[] stopPosition   = new double[]{50., 50., 50., 50., 50., 50., 50., 50., 50., 50., 50., 50., 50., 50.};
  static int[] numReadingsPerPoint = new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1};

  /**
   * Six entries each, indexed by the plot rows 0..5 of PlotParametersJTable.
   */
  static double[] plotYMin  = new double[]{0., 0., 0., 0., 0., 0. };
  static double[] plotYMax  = new double[]{-1., -1., -1., -1., -1., -1.};
  static double[] plotXMin  = new double[]{-50., -50., -50., -50., -50., -50.};
  static double[] plotXMax  = new double[]{50., 50., 50., 50., 50., 50.};

  static Color[] plotColor = new Color[]{ darkGreen, Color.orange, Color.blue, darkGreen, Color.orange, Color.blue }; 
  static int plotLineWidth = 1;
  static int plotMarkerSize = 2;
  static int fitLineWidth = 1;  
  static Color fitColor = Color.red;




  /**
   * Edits one module's scan parameters; every accepted edit is copied into the static arrays at
   * index iModule.
   */
  public class ModuleScanParametersJTable extends JTable {
    TableModel model;

    private static final long serialVersionUID = 1L;
    private static final int NUMROW = 5;

    int iModule = 0;


    public ModuleScanParametersJTable(int iModule) {

      super();


      this.iModule = iModule;


      setModel(new ScanParametersJTableModel());

      model = getModel();

      setDefaultEditor(Double.class, new JTableDoubleEditor(nf));

      getColumnModel().getColumn(0).setPreferredWidth(200);

      setShowGrid(false);

      // The cast relies on the default renderer being a JLabel. Renderers are shared per column
      // class, so this color applies to every cell drawn by that renderer.
      for (int row = 0; row < NUMROW; row++) {
        ((JLabel) getCellRenderer(row, 1)).setForeground(darkGreen);
      }

      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }






    /**
     * Row order fixes which static array each edit updates: step delta, mm delta, start, stop,
     * readings.
     */
    class ScanParametersJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      String[] columnNames = new String[2];
      Object[][] data = new Object[NUMROW][2];




      public ScanParametersJTableModel() {

        columnNames[0] = "";
        columnNames[1] = "";



        data[0][0] = "Scan Delta (steps)";
        data[0][1] = new Double(deltaScanSteps[iModule]);

        data[1][0] = "Scan Delta (mm)";
        data[1][1] = new Double(deltaScanmm[iModule]);

        data[2][0] = "Start Position";
        data[2][1] = new Double(startPosition[iModule]);

        data[3][0] = "Stop Position";
        data[3][1] = new Double(stopPosition[iModule]);

        data[4][0] = "Num Readings to Avg";
        // Stored as a Double so the whole column uses the double editor; converted back to int on
        // edit.
        data[4][1] = new Double(numReadingsPerPoint[iModule]);


      }


    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

    

      @Override
      public Class<?> getColumnClass(int column) {

        // The column class comes from row 0, so row 0 must never hold null; column 1 is Double and
        // gets the double editor.
        return getValueAt(0, column).getClass();
      }




      // only second column is editable
      @Override
      public boolean isCellEditable(int row, int column) {

        if (column == 1) {
          return true;
        } else {
          return false;
        }
      }




      @Override
      public void setValueAt(Object value, int row, int column) {

        // only second column is editable
        if (column != 1) {
          return;
        }


        // value must be of type Double
        if (!(value instanceof Double)) {
          return;
        }


        // round integer fields and reset
        if (row == 0) {
          // The cast truncates toward zero, e.g. 20.7 becomes 20 and -3.9 becomes -3.
          int jValue = (int) ((Double) value).doubleValue();
          value = new Double(jValue);
        }

        // number of readings to average is at least 1
        if (row == 4) {

          // Truncation then clamping: 0.5 becomes 0, then 1; negative entries also become 1.
          int jValue = (int) ((Double) value).doubleValue();
          if (jValue < 1)
            jValue = 1;
          value = new Double(jValue);
        }



        // reset value in Jtable
        data[row][column] = value;


        // double values are stored here
        double doubleValue = ((Double) value).doubleValue();

        // set the module value depending on the row
        if (row == 0)
          deltaScanSteps[iModule] = doubleValue;
        else if (row == 1)
          deltaScanmm[iModule] = doubleValue;
        else if (row == 2)
          startPosition[iModule] = doubleValue;
        else if (row == 3)
          stopPosition[iModule] = doubleValue;
        else if (row == 4)
          numReadingsPerPoint[iModule] = (int) doubleValue;


        // The rounded value differs from what was typed, so the cell must be redrawn.
        fireTableCellUpdated(row, column);
      }
    }
  }








  /**
   * Edits axis limits and color per plot, plus the line width and marker size shared by all plots
   * and the fit style.
   */
  public class PlotParametersJTable extends JTable {

    TableModel model;

    private static final long serialVersionUID = 1L;
    private static final int NUMROW = 7;
    private static final int NUMPLOT = 6;
    private static final int NUMCOL = 8;

    public PlotParametersJTable() {

      super();











      setModel(new PlotParametersJTableModel());

      model = getModel();



      setDefaultEditor(Double.class, new JTableDoubleEditor(nf));



      // All columns start at 100, then the label column is widened.
      for (int i = 0; i < NUMCOL; i++) {
        getColumnModel().getColumn(i).setPreferredWidth(100);
      }

      getColumnModel().getColumn(0).setPreferredWidth(150);


      setShowGrid(false);

      for (int i = 0; i < NUMROW; i++) {
        ((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
      }

      // Column 5 holds Color objects, so these take over its rendering and editing.
      setDefaultRenderer(Color.class, new JTableColorRenderer(true));
      setDefaultEditor(Color.class, new JTableColorEditor());


      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

    }






    class PlotParametersJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;
      String[] columnNames = new String[NUMCOL];
      Object[][] data = new Object[NUMROW][NUMCOL];




      public PlotParametersJTableModel() {

        columnNames[0] = "Plot";
        columnNames[1] = "x Min";
        columnNames[2] = "x Max";
        columnNames[3] = "y Min";
        columnNames[4] = "y Max";
        columnNames[5] = "Color";
        columnNames[6] = "Line Width";
        columnNames[7] = "Point Size";



        data[0][0] = "Sig X vs Scan";
        data[0][1] = new Double(plotXMin[0]);
        data[0][2] = new Double(plotXMax[0]);
        data[0][3] = new Double(plotYMin[0]);
        data[0][4] = new Double(plotYMax[0]);
        data[0][5] = plotColor[0];
        data[0][6] = new Double(plotLineWidth);
        data[0][7] = new Double(plotMarkerSize);

        data[1][0] = "Sig Y vs Scan";
        data[1][1] = new Double(plotXMin[1]);
        data[1][2] = new Double(plotXMax[1]);
        data[1][3] = new Double(plotYMin[1]);
        data[1][4] = new Double(plotYMax[1]);
        data[1][5] = plotColor[1];
        data[1][6] = new Double(plotLineWidth);
        data[1][7] = new Double(plotMarkerSize);

        data[2][0] = "Sig U vs Scan";
        data[2][1] = new Double(plotXMin[2]);
        data[2][2] = new Double(plotXMax[2]);
        data[2][3] = new Double(plotYMin[2]);
        data[2][4] = new Double(plotYMax[2]);
        data[2][5] = plotColor[2];
        data[2][6] = new Double(plotLineWidth);
        data[2][7] = new Double(plotMarkerSize);

        data[3][0] = "Sig X vs Pos X";
        data[3][1] = new Double(plotXMin[3]);
        data[3][2] = new Double(plotXMax[3]);
        data[3][3] = new Double(plotYMin[3]);
        data[3][4] = new Double(plotYMax[3]);
        data[3][5] = plotColor[3];
        data[3][6] = new Double(plotLineWidth);
        data[3][7] = new Double(plotMarkerSize);

        data[4][0] = "Sig Y vs Pos Y";
        data[4][1] = new Double(plotXMin[4]);
        data[4][2] = new Double(plotXMax[4]);
        data[4][3] = new Double(plotYMin[4]);
        data[4][4] = new Double(plotYMax[4]);
        data[4][5] = plotColor[4];
        data[4][6] = new Double(plotLineWidth);
        data[4][7] = new Double(plotMarkerSize);

        data[5][0] = "Sig U vs Pos U";
        data[5][1] = new Double(plotXMin[5]);
        data[5][2] = new Double(plotXMax[5]);
        data[5][3] = new Double(plotYMin[5]);
        data[5][4] = new Double(plotYMax[5]);
        data[5][5] = plotColor[5];
        data[5][6] = new Double(plotLineWidth);
        data[5][7] = new Double(plotMarkerSize);

        data[6][0] = "Fit";
        // These Fit cells stay null and are never editable; only color and line width apply to the
        // fit.
        data[6][1] = null;
        data[6][2] = null;
        data[6][3] = null;
        data[6][4] = null;

        data[6][5] = fitColor;
        data[6][6] = new Double(fitLineWidth);
        data[6][7] = null;


      }


    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

      // the class of the first row selects the renderer and editor
      @Override
      public Class<?> getColumnClass(int column) {

        // Row 0 is fully filled, so the nulls in the Fit row do not break this; column 5 resolves
        // to Color.
        return getValueAt(0, column).getClass();
      }





      /*******************************************************************************
       Check for editable columns and rows
       *******************************************************************************/
      @Override
      public boolean isCellEditable(int row, int column) {

        // Plot rows 0..5 allow edits in columns 1..7; the Fit row allows only color and line
        // width.
        if ((row >= 0) && (row <= NUMPLOT - 1)) {
          if ((column >= 1) && (column <= NUMCOL - 1)) {
            return true;
          } else {
            return false;
          }
        }

        if ((row == NUMPLOT) && ((column == 5) || (column == 6))) {
          return true;
        }

        return false;
      }




      @Override
      public void setValueAt(Object value, int row, int column) {

        // Edits outside the data columns or the row range are ignored.
        if ((column < 1) || (column > NUMCOL - 1) || (row < 0) || (row >= NUMROW)) {
          return;
        }

        if ((row >= 0) && (row <= NUMPLOT - 1)) {
          // axis limits
          if ((column >= 1) && (column <= NUMCOL - 4)) {
            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            }

            // set new value in table
            data[row][column] = value;

            // doublevalues are stored here
            double doubleValue = ((Double) value).doubleValue();

            int iPlot = row;
            if (column == 1) {
              plotXMin[iPlot] = doubleValue;
            } else if (column == 2) {
              plotXMax[iPlot] = doubleValue;
            } else if (column == 3) {
              plotYMin[iPlot] = doubleValue;
            } else if (column == 4) {
              plotYMax[iPlot] = doubleValue;
            }
            fireTableCellUpdated(row, column);
          }
          else if (column == NUMCOL - 3) {
            if (!(value instanceof Color)) {
              return;
            }
            data[row][column] = value;
            plotColor[row] = (Color) value;

            fireTableCellUpdated(row, column);

          }


          // Plot Line Width      
          else if (column == NUMCOL - 2) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              // intValue truncates, e.g. 2.9 becomes 2. The width is shared by all six plot rows,
              // so every row in this column is rewritten and redrawn; the Fit row keeps its own
              // width.
              plotLineWidth = ((Double) value).intValue();



              for (int iPlot = 0; iPlot < NUMPLOT; iPlot++) {

                // set new value in table
                data[iPlot][column] = new Double(plotLineWidth);
                fireTableCellUpdated(iPlot, column);

              }

            }



          }


          // Plot marker size, shared by all plots
          else if (column == NUMCOL - 1) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              // Truncated like the line width, e.g. 3.7 becomes 3, and copied into all six plot
              // rows.
              plotMarkerSize = ((Double) value).intValue();



              for (int iPlot = 0; iPlot < NUMPLOT; iPlot++) {

                // set new value in table
                data[iPlot][column] = new Double(plotMarkerSize);
                fireTableCellUpdated(iPlot, column);

              }

            }

          }


        } else if (row == NUMPLOT) {
          if (column == NUMCOL - 3) {

            if (!(value instanceof Color)) {
              return;
            } else {

              // set new value in table
              data[row][column] = value;
              fitColor = (Color) value;

              fireTableCellUpdated(row, column);
            }
          } else if (column == NUMCOL - 2) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              fitLineWidth = ((Double) value).intValue();


              // set new value in table
              data[row][column] = new Double(fitLineWidth);
              fireTableCellUpdated(row, column);
            }
          }

        }

      }
    }
  }









  /**
   * Lists clock events 0..255 and maps each display string back to its event number.
   */
  public class ClockEventJComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    public int NONE_ITEM_NUMBER = 256;

    private Hashtable<String,Integer> items;
    private boolean displayNone;
    private boolean includeEventName;
    private boolean includeEventDescription;

    public ClockEventJComboBox(boolean displayNone,boolean includeEventName,boolean includeEventDescription) {

      super();

      this.displayNone = displayNone;
      this.includeEventName = includeEventName;
      this.includeEventDescription = includeEventDescription;
      
      // Without displayNone the loop adds 257 items (0..256); with it, 258, the last two both
      // being "None".
      int size = NONE_ITEM_NUMBER;
      if (this.displayNone) size++;
      
      items = new Hashtable<String,Integer>(size);
      
      // Each index j from 0 to 255 gets the item for event j, so an event number doubles as its
      // list index. Every index above 255 yields "None"; for a repeated string the map keeps the
      // last index put.
      for(int j = 0; j <= size; j++) {
        String s = itemString(j);
        addItem(s);
        items.put(s, new Integer(j));
      }

      
      // Index 256 is always a "None" item, since itemString returns "None" for anything above 255.
      if(displayNone) setSelectedIndex(NONE_ITEM_NUMBER);
      else setSelectedIndex(0);
    }
    
    public String itemString(int event) {
      
      // Events are shown as two hex digits, e.g. 29 becomes "1d" and 5 becomes "05"; anything
      // outside 0..255 is "None".
      if(event < 0 || event > 255) return "None";
          
      String str = Integer.toHexString(event);
      
      if(event < 16) str = "0" + str;
      if(includeEventName) str += "   " + ClockEvent.clockEventNumberToName(event);
      if(includeEventDescription) str += "   " + ClockEvent.clockEventNumberToDescription(event);

      return str;
   }
    
    public int eventFromItem(String item) {
      
      // Lookup needs the exact display string, built with this box's flags; any other text gives
      // -1.
      Integer jEvent = (Integer) items.get(item);
      if(jEvent == null) return -1;
      return jEvent.intValue();
    }
    
    public String eventStringFromItem(String item) {
      int event = eventFromItem(item);
      
      // "None" maps to an index of 256 or more, so it yields an empty name here.
      if (event < 0 || event > 255) return "";
      
      return ClockEvent.clockEventNumberToName(event);
    }
    public String eventDescriptionFromItem(String item) {
      int event = eventFromItem(item);
      
      if (event < 0 || event > 255) return "";
      
      return ClockEvent.clockEventNumberToDescription(event);
    }   
       
  }









  public class ClockEventJTable extends JTable {

    private static final long serialVersionUID = 1L;

    TableModel model;

    /**
     * No "None" entry and description only, so item strings are the hex number followed by the
     * event description.
     */
    private ClockEventJComboBox cEvtJComboBox = new ClockEventJComboBox(false,false,true);


    public ClockEventJTable() {

      super();





      setModel(new ClockEventJTableModel());

      model = getModel();

      getColumnModel().getColumn(1).setPreferredWidth(200);

      setShowGrid(false);

      ((JLabel) getCellRenderer(0, 1)).setForeground(darkGreen);


      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

      // The editor hands back the selected display string, which setValueAt then decodes.
      getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cEvtJComboBox));

    }
    
    /**
     * Gives callers the same box whose map decodes the cell strings.
     */
    public ClockEventJComboBox getEventEditor() {
      return cEvtJComboBox;
    }






    class ClockEventJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      String[] columnNames = new String[2];
      Object[][] data = new Object[1][2];




      public ClockEventJTableModel() {

        columnNames[0] = "";
        columnNames[1] = "";


        data[0][0] = "DAQ Event";
        // The cell holds the combo box's display string, not the event number, so the editor can
        // select the matching item.
        data[0][1] = cEvtJComboBox.itemString(daqClockEvent);

      }

    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

    

      @Override
      public Class<?> getColumnClass(int column) {

        return getValueAt(0, column).getClass();
      }




      // only second column is editable
      @Override
      public boolean isCellEditable(int row, int column) {

        if (column == 1) {
          return true;
        } else {
          return false;
        }
      }

      

      @Override
      public void setValueAt(Object value, int row, int column) {

          if ((row != 0) || (column != 1)) return;

          data[row][column] = value;
          // The event number is decoded from the stored display string; a string not in the box's
          // map leaves daqClockEvent at -1.
          daqClockEvent = cEvtJComboBox.eventFromItem((String) data[row][column]);
          
          fireTableCellUpdated(row, column);
          
      }
    }
  }
}
