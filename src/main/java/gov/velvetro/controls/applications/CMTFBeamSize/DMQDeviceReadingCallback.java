/*
 * Handles timed readings from the Data Monitor Queue Service and records each one in the shared
 * scan table, keyed by device name. For most names the text from the '@' character onward is
 * dropped before the name is used as a key. Names starting with "FAKE" are stored under the whole
 * trimmed name. Each stored point holds an error code, a value, a time and a running count of
 * readings for that key. An error reading stores value 0 and an ACNET error code.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
*  This callback routine is called when the Data Monitor Queue Service returns
*  a timed reading.  It store the current reading into the  data acquisition table.
*/
public class DMQDeviceReadingCallback extends TimedNumberCallback {
  /**
   * Lets facility 72, error 1 go unreported only on the first error callback. After any error
   * callback it is false, and later 72/1 errors are reported.
   */
  boolean first = true;
  Hashtable  <String, DAQDataPoint> scanReadings;
  ApplicationMessageWindow amw;
  int nameParseSeparator = 64;               // this is the "@" character in decimal.

DMQDeviceReadingCallback  (Hashtable  <String, DAQDataPoint> sr) {
scanReadings = sr;
amw = ApplicationMessageWindow.getApplicationMessageWindow();
}

public void  dataChanged (String deviceName, TimedNumber tn) {
if (deviceName == null) return;
int errorNumber = 0;
int facilityCode = 0;
double timedNumberValue = 0.0;
long currentTimeMilliSeconds = new Date().getTime();



// Names starting with "FAKE" skip the '@' parsing and error handling, and always store error 0.
if (deviceName.trim().startsWith("FAKE")) {
  String key = deviceName.trim();
  double value = tn.doubleValue();
  long time = tn.getTime();
  int error = 0;
  // The table is shared with whatever reads scan results, so the read-modify-write of the count is
  // done under its lock.
  synchronized (scanReadings) {
    DAQDataPoint dp = scanReadings.get(key);
    long nData = 0;
    if (dp == null) {
      nData = 0;
    }
    else {
      nData = dp.count;
      // Resets the count at Long.MAX_VALUE so the increment below gives 1 instead of wrapping to a
      // negative number.
      if (nData == Long.MAX_VALUE) nData = 0;
    }
    nData++;
    scanReadings.remove (key);
    scanReadings.put (key, new DAQDataPoint (error, value, time, nData));
  }
  return;
}

int index = deviceName.indexOf (nameParseSeparator);   // remove "@p,1000".
// A name without '@' is reported and the reading is dropped, so the table is left unchanged.
if (index<0) {
  amw.severe  ("Bad Data Request on data read callback", Color.red);
  amw.severe  ("    " + deviceName, Color.red);
  return;
}
String dName = deviceName.substring(0, index);
String key = dName.trim();


if (tn instanceof TimedError) {
  TimedError timedError = (TimedError)tn;
  errorNumber = timedError.getErrorNumber();
  facilityCode = timedError.getFacilityCode();
  //  Avoid reading console errors.   "Unrecognized  Facility-Error Number"   72 1 occures here.
  if  (!first || ! (facilityCode == 72 && errorNumber == 1) ) {
    amw.severe  ("Error on Reading " + dName + "  " + facilityCode + " "+errorNumber, Color.red);
    amw.severe  ("       " + timedError.getMessage() , Color.red);
  }
  first = false;
  // Folds facility and error number into one code, so a nonzero error field marks a failed
  // reading.
  errorNumber =  AcnetError.facilityErrorToErrorCode (facilityCode, errorNumber);
  timedNumberValue = 0.;
  long time = tn.getTime();
  synchronized (scanReadings) {
    DAQDataPoint dp = scanReadings.get(key);
    long nData = 0;
    if (dp == null) {
      nData = 0;
    }
    else {
      nData = dp.count;
      if (nData == Long.MAX_VALUE) nData = 0;
    }
    nData++;
    scanReadings.remove (key);
    scanReadings.put (key, new DAQDataPoint (errorNumber, timedNumberValue, time, nData));
  }
}

else {
  // A null reading is not a TimedError, so it falls into this branch and is reported here.
  if (tn == null) {
  amw.severe  ("bad data returned for device " + dName , Color.red);
  System.out.println ("bad data for request "+ deviceName);
  return;
  }
  timedNumberValue = tn.doubleValue();
  long time = tn.getTime();
  synchronized (scanReadings) {
    DAQDataPoint dp = scanReadings.get(key);
    long nData = 0;
    if (dp == null) {
      nData = 0;
    }
    else {
      nData = dp.count;
      if (nData == Long.MAX_VALUE) nData = 0;
    }
    nData++;
    scanReadings.remove (key);
    scanReadings.put (key, new DAQDataPoint (errorNumber, timedNumberValue, time, nData));
  }
}
}





}
