package gov.velvetro.controls.applications.PXIEDeviceSet;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 *
 * JTable to display and set the device set values
 *
 */
public class DataJTable extends JTable {
	
  TableModel      model;
  DeviceSetSetup  deviceSetSetup;

	private static final long serialVersionUID = 1L;
    private static final int NUMCOL = 6;

	int numRow = 0;
	
	public Color     darkGreen = PXIEDeviceSet.darkGreen ; 
	

    /**
     * Constructor for DataJTable
     */
  public DataJTable(DeviceSetSetup  deviceSetSetup, Hashtable<String, DAQDataPoint> dataHt) {
  
  	super();
				
		this.deviceSetSetup     = deviceSetSetup;

		this.numRow            = deviceSetSetup.setDAQDevices.size();
	
		
		// Must come after numRow is set, because the model sizes its data array from numRow.
		setModel(new DataJTableModel(deviceSetSetup, dataHt, this));
		model = getModel();
 
    // All columns start at 100; then the name and description columns are widened to 150.
    for (int i=0;i < NUMCOL; i++) getColumnModel().getColumn(i).setPreferredWidth(100);
    getColumnModel().getColumn(0).setPreferredWidth(150);
    getColumnModel().getColumn(1).setPreferredWidth(150);

    setShowGrid(false);
		
  }
  
    //
    // Inner  class used by JTable  define  model used to display and set the device values
    //
    class DataJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      String[]                  columnNames;
      Object[][]                data;
      DeviceSetSetup    	      deviceSetSetup;
      JTable                    jTable;
            
            /**
             * Builds one row per device. setDevices and setDAQDevices must share order and length,
             * and every device needs entries in setDeviceDescriptions, startingSetData and
             * setDataHt, or building its row throws.
             */
            public DataJTableModel(DeviceSetSetup   deviceSetSetup,  Hashtable<String, DAQDataPoint> dataHt, JTable jTable) {
            	
              String    devName;
              String    daqDevName;
                            
              this.deviceSetSetup    = deviceSetSetup;
              this.jTable            = jTable;
      
              columnNames = new String[NUMCOL];
              data        = new Object[numRow][NUMCOL];
   
              columnNames[0] = "Device Name";
              columnNames[1] = "Description";
              columnNames[2] = "Initial Value";
              columnNames[3] = "Present Value";
              columnNames[4] = "Set Value";
              columnNames[5] = "Enable";


              for(int  i=0; i < numRow; i++) {
                 devName        =  deviceSetSetup.setDevices.get(i);
                 daqDevName     =  deviceSetSetup.setDAQDevices.get(i);
                 data[i][0]   =  new String(devName); 
                 data[i][1]   =  new String(deviceSetSetup.setDeviceDescriptions.get(devName));
                 Double initVal = new Double(deviceSetSetup.startingSetData.get(devName).reading);
                 data[i][2]   = initVal;
                 DAQDataPoint devicePoint = null;
                 // Locks dataHt so the lookup does not interleave with other code that
                 // synchronizes on it.
                 synchronized(dataHt)
                 {
                   devicePoint = dataHt.get(daqDevName);
                  }
                  double value = 0.0d;
                  // Present Value shows 0.0 until the DAQ table holds a point for the device.
                  if(devicePoint != null) value =  devicePoint.reading;
                  data[i][3]   =  new Double(value);
                  data[i][4]   =  new Double(deviceSetSetup.setDataHt.get(devName).reading);
                  data[i][5]   =  new Boolean((boolean)deviceSetSetup.setDeviceEnable.get(i));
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
					       // The column type comes from row 0, so every row must hold the same
					       // type in a given column.
					       return getValueAt(0, c).getClass();
		   }
            //
            // only the Set Value and Enable columns are editable
            //   
		   public boolean isCellEditable(int row, int col) {
	                   if (col == 4)    return true;
	                   else if(col == 5) return true;
	                   else                      return false;
		   }

            //
            // store edited cell and update the setup data
            //
     
		   public void setValueAt(Object value, int row, int col) {
	                   // The cell is stored before the type checks, so a value of another type
	                   // changes only the display, not the setup.
	                   data[row][col] = value;
	                   
	                   // changed device enable  
	                   if(col == 5) 
	                   {
	                	   if(value instanceof Boolean) 
	                	   {
	                		   // Enable flags match setDevices by row index.
	                		   deviceSetSetup.setDeviceEnable.set(row, new Boolean((Boolean)value));
	                	   }
	                   }
	                   else if(col == 4) 
	                   {
	                	   String devName;
	                	   
	                	   if(value instanceof Number) {
	                		   devName = deviceSetSetup.setDevices.get(row);
	                		   double v = ((Number) value).doubleValue();
	                		   // Replaces the device's set point. Only the reading is kept; error,
	                		   // time and count are 0.
	                		   deviceSetSetup.setDataHt.put(devName, new DAQDataPoint(0, v, 0, 0));
	        
	                	   }

	                   }
	                   fireTableCellUpdated(row, col);

               }
       }
}
