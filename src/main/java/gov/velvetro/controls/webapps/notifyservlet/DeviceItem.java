/*
 * Keeps the latest displayable state of one accelerator device as strings (value, units and error
 * status) and updates it from data-acquisition callbacks. reading, setting, digitalStatus and
 * update all funnel into setValue. setValue turns a number into text through decFormat or
 * chopString, and replaces it with error text when errNo is nonzero. reading and setting also
 * refresh the units from the source's scaling label via setUnits. setUpdateMode can freeze reading
 * and setting so the shown value stops changing.
 */
package gov.velvetro.controls.webapps.notifyservlet;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class DeviceItem extends AcceleratorDevice implements Serializable,
  GenericCallback, DataEventObserver, AcnetErrorCallback {

  /**
   * Digits kept after the decimal point by both decFormat and chopString; -1 stands for zero
   * decimal places.
   */
  transient int MAXDEVICEDECLENGTH = 2;
  static Pattern slashpat = Pattern.compile("/");  // match a forward slash
  transient int displayAs = 0;

  public transient String deviceTitle;
  public transient String deviceUnits;
  public transient String deviceValue;
  public transient String deviceName;
  public transient String units;

  transient DecimalFormat decFormat = null;
  public transient int deviceStatus = 0;  // 0 is no error, so default
  transient boolean allowNegative = true;
  transient ArrayList stateOffValues = new ArrayList();
  transient WhatDaq currentDevice = null;
  /**
   * When true, reading and setting return at once; setUpdateMode stores its argument here
   * unchanged.
   */
  transient boolean noUpdateMode = false;
  transient AcnetError aError = null;

  public DeviceItem(String deviceName, String deviceTitle) {
    this(deviceName, deviceTitle, (byte) 12);
  }

  public DeviceItem(String deviceName, String deviceTitle, byte dType) {
    super(deviceName, dType, 0, 0);
    this.deviceName = deviceName;
    this.deviceTitle = deviceTitle;
    deviceValue = "na";
    deviceUnits = "na";
    // With two places the pattern is "0.##", so 3.14159 formats as "3.14" and 2.0 as "2".
    StringBuffer tmpstring = new StringBuffer("0.");
    for (int j = 0; j < MAXDEVICEDECLENGTH; j++) tmpstring.append("#");
    decFormat = new DecimalFormat(tmpstring.toString());
  }

  public DeviceItem(String deviceName, int uType,
  int decPlaceCount, int allowNegO) {
    this(deviceName, "", (byte) uType);
    // -1 keeps the pattern loop empty and makes chopString cut at the point itself, so "3.75"
    // becomes "3".
    if(decPlaceCount == 0) MAXDEVICEDECLENGTH = -1;
    else MAXDEVICEDECLENGTH = decPlaceCount;
    StringBuffer tmpstring = new StringBuffer("0.");
    for (int j = 0; j < MAXDEVICEDECLENGTH; j++) tmpstring.append("#");
    decFormat = new DecimalFormat(tmpstring.toString());
    // Any value other than 0 keeps negatives; with 0, reading clamps negative data to 0.
    if(allowNegO == 0) allowNegative = false;
  }

  public void acnetError(Object obj, int errNo) {
    System.out.println("IN acneterror for deviceItem");
  }

  /**
   * Truncates, without rounding, to MAXDEVICEDECLENGTH digits after the point while keeping any
   * exponent. With 2, "1.23456E-5" becomes "1.23E-5", and "12.3" is returned as is because it
   * already fits.
   */
  public String chopString(String str) {
    String exp = null;
    int expPnt = str.indexOf("E");
    if (expPnt != -1) {
      exp = str.substring(expPnt);
      str = str.substring(0, expPnt);
    }
    int pnt = str.indexOf(".");
    if (pnt == -1) {
      if (exp != null) str = str + exp;
      return (str);
    }
    int end = pnt + MAXDEVICEDECLENGTH;
    if (end + 1 > str.length()) {
      if (exp != null) str = str + exp;
      return (str);
    }
    String result = str.substring(0, end + 1);
    if (exp != null) result = result + exp;
    return (result);
  }

  public void readAndSetUnits() {
    if (currentDevice == null) return;
    try {
      setUnits(currentDevice.getScaling().getLabel());
    } catch (AcnetException aex) {
      System.out.println("Caught in getting units :" + aex);
    }
  }

  public void setValue(double val, int errNo) {
    // The formatted text also passes through setValue(String) and so through chopString.
    setValue(decFormat.format(val), errNo);
  }

  public void setValue(String retVal, int errNo) {
    String tmpholder = null;
    // On error the value shows the error's numeric text and the units are cleared; if that text
    // cannot be obtained, the value becomes null.
    if(errNo != 0) {
      deviceUnits = "";
      aError = AcnetError.getInstance(errNo);
      try {
        tmpholder = aError.getNumericText();
      } catch (Exception ee) {
        System.out.println("Tried getVerboseText : " + ee);
      }
    }
    else {
      aError = null;
      tmpholder = chopString(retVal); 
      // A zero reading from a device whose name starts with "s:mifi" is shown as "no beam".
      if(deviceName.startsWith("s:mifi")) {
        if(tmpholder.equals("0.0")) {
          tmpholder = "no beam";
        }
      }
    }
    deviceValue = tmpholder;
    deviceStatus = errNo;
  }

  public void setUnits(String units) {
    this.units = units;
    deviceUnits = slashpat.matcher(units).replaceAll("\\/");
  }

  public void setUpdateMode(boolean val) {
    noUpdateMode = val;
  }

  public void reading(WhatDaq source, int timeStamp, int errNo, Date date,
    CollectionContext cc, double primaryData) {
    // Returning before currentDevice is stored means readAndSetUnits keeps using the last source
    // seen while frozen.
    if (noUpdateMode) return;
    currentDevice = source;
    if(errNo != 0) {
      System.out.println("In reading and have error " + errNo + " on " +
      source);
    }
    
    if (!allowNegative && primaryData < 0) primaryData = 0;
    String stringRetval = String.valueOf(primaryData);
    
    // Units that are unset or start with "E" take the rounding decFormat path; others take the
    // truncating string path. With two places, 2.999 shows as "3" through decFormat but as "2.99"
    // through chopString.
    if (units == null || units.startsWith("E")) {
      setValue(primaryData, errNo);
    }
    else {
      setValue(stringRetval, errNo);
    }
    if(source.getScaling() != null) {
      try {
        // Because this runs after setValue, units blanked by an error differ from the label and
        // are restored in the same call.
        if(!deviceUnits.equals(source.getScaling().getLabel())) {
          setUnits(source.getScaling().getLabel());
        }
      }
      catch (AcnetException aex) {
        System.out.println("Caught in getting units 1 :" + aex);
      }
    }
    if(errNo != 0) {
      System.out.println(source + " " + source.getDefaultLength());
    }
  }

  public void setting(WhatDaq source, int timeStamp, int errNo, Date date, 
    CollectionContext cc, double primaryData) {
    if (noUpdateMode) return;
    currentDevice = source;
    if(errNo != 0) {
      // Error -5104 ends the callback without logging or changing the shown value.
      if (errNo == -5104) return;
      else System.out.println("In setting and have error " + errNo + " on " +
      source);
    }
    
    // Unlike reading, no negative clamp is applied here.
    String stringRetval = String.valueOf(primaryData);
    if (units == null || units.startsWith("E")) {
      setValue(primaryData, errNo);
    }
    else {
      setValue(stringRetval, errNo);
    }
    if(source.getScaling() != null) {
      try {
        if(!deviceUnits.equals(source.getScaling().getLabel())) {
          setUnits(source.getScaling().getLabel());
        }
      }
      catch (AcnetException aex) {
        System.out.println("Caught in getting units 2 :" + aex);
      }
    }
  }

  public void settingComplete(WhatDaq source, int timeStamp, 
    int errNo, Date date, CollectionContext cc) {
    if(errNo != 0) {
      // Every other outcome is logged, including success.
      if(errNo == -5104) return;
    }
    System.out.println("AcceleratorDeviceWithCallback.settingComplete " +
        source.getDeviceName() + ", err = 0x" +
        Integer.toHexString(errNo));
  }

  public void analogAlarm(WhatDaq source, int timeStamp, int errNo, 
        Date date, CollectionContext cc, Object primaryData) {
    System.out.println("AcceleratorDeviceWithCallback analogAlarm " +
        source.getDeviceName());
  }

  public void digitalAlarm(WhatDaq source, int timeStamp, int errNo,
      Date date, CollectionContext cc, Object primaryData) {
    System.out.println("AcceleratorDeviceWithCallback digitalAlarm " +
        source.getDeviceName());
  }

  public void digitalStatus(WhatDaq source, int timeStamp, int errNo, 
      Date date, CollectionContext cc, Object primaryData) {
    System.out.println("AcceleratorDeviceWithCallback digitalStatus " +
        source.getDeviceName());
    // primaryData is cast to BasicStatus; its value text replaces the reading and the units are
    // blanked.
    setValue(((BasicStatus) primaryData).getValue().toString(), errNo);
    setUnits("");
  }

  public void ping() {
    return;
  }

  public void update(DataEvent matchedDataEvent, DataEvent currentDataEvent) {
    Object tobj = null;
    try {
      // Only a StateEvent as the current event changes the value, setting it to its trimmed
      // description with status 0; anything thrown is caught and logged.
      if (currentDataEvent instanceof StateEvent) {
        setValue(((StateEvent) currentDataEvent).description().trim(), 0);
      }
      else {
        System.out.println("IN deviceItem update and don't have a StateEvent");
      }
    }
    catch (Exception e) {
      System.out.println("In deviceItem update :" + e);
    }
  }
}
