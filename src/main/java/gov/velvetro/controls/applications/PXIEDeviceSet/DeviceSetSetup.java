/*
 * Collects the devices to be set, in two parallel families: scaled values held as doubles and raw
 * values held as integers. Each add call normalizes the name by trimming it, upper-casing it and
 * forcing its second character to ':'. It then appends the name, the enable flag and a DAQ-form
 * name ('_' at index 1) to lists at the same index. The description and the set value are stored
 * under the ':' name. Starting values arrive separately, one per name. When as many have been
 * accepted as there are devices, the filled flag blocks any further additions.
 */
package gov.velvetro.controls.applications.PXIEDeviceSet;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeviceSetSetup {

    // device setup data

    public  ArrayList<String>                   setDevices            = new ArrayList<String>();      // device name
    /**
     * Same index as setDevices; the tables look up live readings with this name and setup data
     * with the setDevices name at the same row.
     */
    public  ArrayList<String>                   setDAQDevices         = new ArrayList<String>();      // DAQ device name
    public  ArrayList<Boolean>                  setDeviceEnable       = new ArrayList<Boolean>();
    public  Hashtable<String, String>           setDeviceDescriptions = new Hashtable<String, String>();

    /**
     * Set values keyed by the ':' name; the table's Set Value edits replace entries here.
     */
    public  Hashtable<String, DAQDataPoint>     setDataHt            = new Hashtable<String, DAQDataPoint>();
    /**
     * Values read before any setting, keyed by the ':' name; the table's Initial Value column
     * expects an entry for every device.
     */
    public  Hashtable<String, DAQDataPoint>     startingSetData      = new Hashtable<String, DAQDataPoint>();
    
    public  ArrayList<String>                   setDevicesRaw            = new ArrayList<String>();      // device name
    public  ArrayList<String>                   setDAQDevicesRaw         = new ArrayList<String>();      // DAQ device name
    public  ArrayList<Boolean>                  setDeviceRawEnable       = new ArrayList<Boolean>();
    public  Hashtable<String, String>           setDeviceRawDescriptions = new Hashtable<String, String>();

    /**
     * Raw set values keyed by the ':' name of setDevicesRaw, edited through the raw table's hex
     * Set Value column.
     */
    public  Hashtable<String, DAQIntegerDataPoint>     setRawDataHt         = new Hashtable<String, DAQIntegerDataPoint>();
    public  Hashtable<String, DAQIntegerDataPoint>     startingSetRawData   = new Hashtable<String, DAQIntegerDataPoint>();
    
    public   String                         setupFileName        = "";
    public   String                         setupFileDirectory   = "";
    public   String                         description          = "";
    public   String                         title                = "";
    public   boolean                        good                 = false;
  
    /**
     * Becomes true once numStartingSetData reaches the device count; after that addStartingSetData
     * ignores every call.
     */
    public   boolean                        startingSetDataFilled = false;
    public   int                            numStartingSetData    = 0;
    
    public   boolean                        startingSetRawDataFilled = false;
    public   int                            numStartingSetRawData    = 0;
    
    int  version = -1;
    
       
    public void addSetDevice(String devName, double value, boolean enable, String description)
    {
      if(devName == null)   return;
      // e.g. " m_abc " becomes "M_ABC", and index 1 is then forced to ':' giving "M:ABC".
      devName = devName.trim().toUpperCase();
      // Names shorter than three characters are dropped without error, which also guarantees index
      // 1 exists and keeps the lists the same length.
      if(devName.length() < 3) return;
      description = new String(description).trim();
      
      char[] ca = devName.toCharArray();
      ca[1] = ':';
      String Ttname = new String(ca);
      setDevices.add(Ttname);
      setDeviceEnable.add(new Boolean(enable));
      setDeviceDescriptions.put(Ttname, description);
      setDataHt.put(Ttname, new DAQDataPoint(0, value, 0, 0));
      
      //  also add DAQ version of device name ('_' in place of ':') in the same order
      ca[1] = '_';
      String Rtname = new String(ca);
      // Added last, in the same call as setDevices, so the two lists stay aligned by index.
      setDAQDevices.add(Rtname); 
    }
    
    public void addStartingSetData(String devName, DAQDataPoint dp)
    {
      if(startingSetDataFilled) return;  // done
      // Points carrying a nonzero error are skipped, so only good readings count toward filling.
      if(dp.error != 0 ) return;	  	  // bad data point do not use
      if(devName == null)   return;
      devName = devName.trim().toUpperCase();
      if(devName.length() < 3) return;  
      
      char[] ca = devName.toCharArray();
      // The same ':' normalization as addSetDevice, so a DAQ-form name like "M_ABC" maps onto the
      // key "M:ABC".
      ca[1] = ':';
      String newName = new String(ca);
      int j =0;
      synchronized(startingSetData)
      {
	    // A name already stored returns before the counter moves, so each device is counted once.
	    if(startingSetData.containsKey(newName)) return;
            startingSetData.put(newName, dp);
      }
      numStartingSetData++;
      // e.g. with 3 devices, the third distinct good point sets the flag; with no devices, the
      // first accepted point sets it.
      if(numStartingSetData >= setDevices.size()) startingSetDataFilled = true;
    }	  
   
    /**
     * Integer twin of addSetDevice, writing only the raw lists and tables, so raw and scaled
     * devices are numbered independently.
     */
    public void addSetDeviceRaw(String devName, int value, boolean enable, String description)
    {
      if(devName == null)   return;
      devName = devName.trim().toUpperCase();
      if(devName.length() < 3) return;
      description = new String(description).trim();
      
      char[] ca = devName.toCharArray();
      ca[1] = ':';
      String Ttname = new String(ca);
      setDevicesRaw.add(Ttname);
      setDeviceRawEnable.add(new Boolean(enable));
      setDeviceRawDescriptions.put(Ttname, description);
      setRawDataHt.put(Ttname, new DAQIntegerDataPoint(0, value, 0, 0));
      
      //  also add DAQ version of device name ('_' in place of ':') in the same order
      ca[1] = '_';
      String Rtname = new String(ca);
      setDAQDevicesRaw.add(Rtname); 
    }
    
    /**
     * Integer twin of addStartingSetData, filling startingSetRawData against the size of
     * setDevicesRaw.
     */
    public void addStartingSetRawData(String devName, DAQIntegerDataPoint dp)
    {
      if(startingSetRawDataFilled) return;  // done
      if(dp.error != 0 ) return;	  	  // bad data point do not use
      if(devName == null)   return;
      devName = devName.trim().toUpperCase();
      if(devName.length() < 3) return;  
      
      char[] ca = devName.toCharArray();
      ca[1] = ':';
      String newName = new String(ca);
      int j =0;
      synchronized(startingSetRawData)
      {
	    if(startingSetRawData.containsKey(newName)) return;
            startingSetRawData.put(newName, dp);
      }
      numStartingSetRawData++;
      // Completion is measured against setDevicesRaw, not setDevices.
      if(numStartingSetRawData >= setDevicesRaw.size()) startingSetRawDataFilled = true;
    }	  
       
 

}
