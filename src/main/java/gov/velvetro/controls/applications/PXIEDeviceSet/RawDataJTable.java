package gov.velvetro.controls.applications.PXIEDeviceSet;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 *
 * JTable to display and set the raw (hex) device values
 *
 */
public class RawDataJTable extends JTable {
	
  TableModel      model;
  DeviceSetSetup  deviceSetSetup;

  private static final long serialVersionUID = 1L;
  private static final int NUMCOL = 6;

  int numRow = 0;
	
  public Color     darkGreen = PXIEDeviceSet.darkGreen ; 

  /**
   * Constructor for RawDataJTable
   */
  public RawDataJTable(DeviceSetSetup  deviceSetSetup, Hashtable<String, DAQIntegerDataPoint> dataHt) {
  
    super();
				
    this.deviceSetSetup     = deviceSetSetup;

    // Must be set before the model is built, because the model sizes its rows from numRow.
    this.numRow            = deviceSetSetup.setDAQDevicesRaw.size();
		
    setModel(new RawDataJTableModel(deviceSetSetup, dataHt, this));
    model = getModel();
 
    // All columns start at 100; then the name and description columns are widened to 150.
    for (int i=0;i < NUMCOL; i++) getColumnModel().getColumn(i).setPreferredWidth(100);
    getColumnModel().getColumn(0).setPreferredWidth(150);
    getColumnModel().getColumn(1).setPreferredWidth(150);
    
    setShowGrid(false);
		
  }
  
  //
  // Inner  class used by JTable  define  model used to display and set the raw device values
  //
  class RawDataJTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    String[]                        columnNames;
    Object[][]                      data;
    DeviceSetSetup    	          deviceSetSetup;
    JTable                          jTable;
    ApplicationMessageWindow        messageWindow;
            
    /**
     * Every value cell holds a hex string, so edits to Set Value arrive as strings. Each raw
     * device needs entries in setDeviceRawDescriptions, startingSetRawData and setRawDataHt, or
     * building its row throws.
     */
    public RawDataJTableModel(DeviceSetSetup   deviceSetSetup,  Hashtable<String, DAQIntegerDataPoint> dataHt, JTable jTable) {
            	
      String    devName;
      String    daqDevName;
                            
      this.deviceSetSetup    = deviceSetSetup;
      this.jTable            = jTable;
      messageWindow          = ApplicationMessageWindow.getApplicationMessageWindow();
      
      columnNames = new String[NUMCOL];
      data        = new Object[numRow][NUMCOL];
   
      columnNames[0] = "Device Name";
      columnNames[1] = "Description";
      columnNames[2] = "Initial Value";
      columnNames[3] = "Present Value";
      columnNames[4] = "Set Value";
      columnNames[5] = "Enable";


      for(int  i=0; i < numRow; i++) {
        devName        =  deviceSetSetup.setDevicesRaw.get(i);
        daqDevName     =  deviceSetSetup.setDAQDevicesRaw.get(i);
        data[i][0]   =  new String(devName); 
        data[i][1]   =  new String(deviceSetSetup.setDeviceRawDescriptions.get(devName));
        int    initVal = deviceSetSetup.startingSetRawData.get(devName).dataValue;
        String ivs    = getHexString(initVal);
        data[i][2]   = ivs;
        DAQIntegerDataPoint devicePoint = null;
        // Locks dataHt so the lookup does not interleave with other code that synchronizes on it.
        synchronized(dataHt)
        {
          devicePoint = dataHt.get(daqDevName);
        }
        int value = 0;
        // Present Value shows "00" until the DAQ table holds a point for the device.
        if(devicePoint != null) value =  devicePoint.dataValue;
        ivs = getHexString(value);   
        data[i][3]    =  ivs;
        initVal       =  deviceSetSetup.setRawDataHt.get(devName).dataValue;
        ivs           =  getHexString(initVal);   
        data[i][4]    =  ivs;
        data[i][5]    =  new Boolean((boolean)deviceSetSetup.setDeviceRawEnable.get(i));
      }
    }

    // JTable uses this method to determine the number of columns in the model.
    public int getColumnCount() {
        return columnNames.length;
    }
        
    //JTable uses this method to determine the number of rows in the model.              
    public int getRowCount() {
        return data.length;
    }
     
    //
    // JTable uses this method to determine the column headers in the model.	
    //	
    public String getColumnName(int col) {
        return columnNames[col];
     }
       

    //JTable uses this method to determine the value of the cell in the model.  
    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    //
    // JTable uses this method to determine the class for each column in the model.
    //  
    public Class<?> getColumnClass(int c) {						 
        // The column type comes from row 0, so every row must hold the same type in a given
        // column.
        return getValueAt(0, c).getClass();
     }
    
    //
    // only the Set Value and Enable columns are editable
    //   
    public boolean isCellEditable(int row, int col) {
    	if (col == 4)     return true;
        else if(col == 5) return true;
        else              return false;
    }

    //
    // store edited cell and update the setup data
    //
  
    public void setValueAt(Object value, int row, int col) {
  
      data[row][col] = value;
	                   
      // changed device enable  
      if(col == 5) 
      {
       if(value instanceof Boolean) 
        {
          // Enable flags match setDevicesRaw by row index.
          deviceSetSetup.setDeviceRawEnable.set(row, new Boolean((Boolean)value));
        }
      }
      else if(col == 4)   // changed Set Point
      {
        String  devName;
                   
        if(value instanceof String) 
        {
          String s = (String) value;
          devName = deviceSetSetup.setDevicesRaw.get(row);
          int v   = 0;
          try{
        	  // Parsed as base 16 without a prefix, e.g. "1f" gives 31. Values above 7fffffff,
        	  // including negative values shown as "ffffffff", do not parse.
        	  v = Integer.parseInt(s, 16);
          }
          catch (NumberFormatException e) {
        	  messageWindow.severe("Illegal set Value", Color.red);
        	  // On a bad number the cell keeps the typed text, the setup stays unchanged and no
        	  // update event is fired.
        	  return;
          }  
          deviceSetSetup.setRawDataHt.put(devName, new DAQIntegerDataPoint(0, v, 0, 0));        
         }
      }
      fireTableCellUpdated(row, col);
    }
  }
      // hex string with at least two digits
      String  getHexString(int value)
     {
        // Lower-case digits with no leading zeros, padded to two digits: 10 gives "0a", 255 gives
        // "ff", and -1 gives "ffffffff".
        String hs = Integer.toHexString(value);
        if(hs.length() <= 1 ) hs = "0" + hs;
        return hs;
     }
 }
