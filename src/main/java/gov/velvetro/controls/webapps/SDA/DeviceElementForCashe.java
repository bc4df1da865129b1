/*
 * A JDOM element named "device" that carries public fields for a reading's or setting's value,
 * array, timestamp, type code and text.
 */
package gov.velvetro.controls.webapps.SDA;

import org.jdom.Element;

public class DeviceElementForCashe extends Element {
  public static final short READING  = 0;
  public static final short SETTING  = 1;
  public static final short READINGS = 2;
  public static final short SETTINGS = 3;

  public double value    = Double.NaN;
  public double[] values = null;
  public long ts         = 0;
  /**
   * Starts at -1, outside the four type codes above.
   */
  public short type      = -1;
  public short el        = -1;
  public String txt      = null;
  String units           = null; 
  
  public DeviceElementForCashe () { super ("device"); }
  public DeviceElementForCashe (String s) { super ("device"); }
}
