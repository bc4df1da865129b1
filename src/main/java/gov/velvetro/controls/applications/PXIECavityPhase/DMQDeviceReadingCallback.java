/*
 * Records each incoming reading as the latest DAQDataPoint for its device in a shared table, keyed
 * by the trimmed device name. Names starting with FAKE are stored under the whole trimmed name;
 * any other name must contain '@', and only the part before it is kept. An error reading is stored
 * with an error code as its status and a datum of 0, and a missing reading is reported but not
 * stored. Each store bumps a per-device update count.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

public class DMQDeviceReadingCallback extends TimedNumberCallback
{
  /**
   * Stays true until the first error arrives, so only one facility 72 error 1 at startup goes
   * unreported.
   */
  boolean first = true;
  Hashtable<String,DAQDataPoint> scanReadings;
  ApplicationMessageWindow errorWindow;

  int nameParseSeparator = (int) '@';

  DMQDeviceReadingCallback (Hashtable<String,DAQDataPoint> scanReadings)
  {
    this.scanReadings = scanReadings;
    errorWindow = ApplicationMessageWindow.getApplicationMessageWindow();
  }

  public void dataChanged (String name, TimedNumber tn)
  {
    String deviceName;
    String rawDeviceName;
    int status = 0, errorCode = 0, facility, err;
    double datum = 0;
    // Wall-clock default; every path that stores a point replaces it with the reading's own time.
    long timeStamp = (new Date()).getTime();
    long count;
    int index;
    DAQDataPoint point;
    TimedError error;

    if (name == null) return;

    // names starting with FAKE are stored as given, without a separator
    deviceName = name.trim();
    if (deviceName.startsWith ("FAKE"))
    {
       datum = tn.doubleValue();
       timeStamp = tn.getTime();
       status = 0;
       // store the datum in the appropriate hashtable
       synchronized (scanReadings)
       {
          // The lock makes reading the old count and replacing the point one step for any code
          // locking the same table; an old count of 5 is stored as 6.
          point = scanReadings.get (deviceName);
          if (point == null) count = 0;
          else
          {
            count = point.count;
            if (count == Long.MAX_VALUE) count = 0;
          }
          count++;
          scanReadings.remove (deviceName);
          scanReadings.put (deviceName, new DAQDataPoint (status,datum,timeStamp,count));
       }
       return;
    }

    // split off device name from digital name
    index = name.indexOf (nameParseSeparator);
    if (index < 0)
    {
       errorWindow.severe ("Bad Data Request on data read callback",Color.red);
       errorWindow.severe ("    " + name, Color.red);
     return;
    }
    // For "ABC @x" the raw name is "ABC ", which error messages show, and the key is "ABC".
    rawDeviceName = name.substring(0,index);
    deviceName = rawDeviceName.trim();

    //check for errors
    if (tn instanceof TimedError)
     {
       error = (TimedError) tn;
       err = error.getErrorNumber();
       facility = error.getFacilityCode();
       // the first 72/1 error is not reported
       if (!first || (facility != 72) || (err != 1))
       {
         errorWindow.severe ("Error on Reading " + rawDeviceName + "  " + facility + " " + err,Color.red);
         errorWindow.severe ("       " + error.getMessage(), Color.red);
       }
       // Cleared after any error, so any later 72/1 error is reported.
       first = false;
       // The status carries the combined facility and error code, which separates an error point
       // from a good one with status 0.
       errorCode = AcnetError.facilityErrorToErrorCode(facility,err);
       status = errorCode;
       datum = 0;
       timeStamp = tn.getTime();

       // store the error in the appropriate hashtable
       synchronized (scanReadings)
       {
          point = scanReadings.get (deviceName);
          if (point == null) count = 0;
          else
          {
            count = point.count;
            if (count == Long.MAX_VALUE) count = 0;
          }
          count++;
          scanReadings.remove (deviceName);
          scanReadings.put (deviceName,new DAQDataPoint (status,datum,timeStamp,count));
       }
        return;
     }

     // A null reading fails the instanceof test and lands here; the table keeps its previous
     // point.
     if (tn == null)
     {
        errorWindow.severe ("bad data returned for device " + deviceName, Color.red);
        System.out.println ("bad data for request " + name);
        return;
     }

     // must be an update
     datum = tn.doubleValue();
     timeStamp = tn.getTime();

     // store the datum in the appropriate hashtable
     synchronized (scanReadings)
     {
        point = scanReadings.get (deviceName);
        if (point == null) count = 0;
        else
        {
          count = point.count;
          // At Long.MAX_VALUE the count restarts, so the stored count becomes 1 instead of
          // overflowing.
          if (count == Long.MAX_VALUE) count = 0;
        }
        count++;
        scanReadings.remove (deviceName);
        scanReadings.put (deviceName,new DAQDataPoint (status,datum,timeStamp,count));
     }
   }
}
