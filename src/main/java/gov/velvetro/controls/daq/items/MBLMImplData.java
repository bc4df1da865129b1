/*
 * Holds a static channel-to-DeviceScaling table and hands entries to MBIRMImplData through
 * getScaling, along with type code 2 from getTypeCode; decoding of the byte buffer itself is done
 * by that parent class. MBLMItem builds one for each value it receives as a byte array. The table
 * is filled once when the class loads and is shared by every instance.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBLMData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class MBLMImplData extends MBIRMImplData
                        implements MBLMData {

  private static final long serialVersionUID = 1L;

  /**
   * Keyed by channel number: 0 to 17 and 21 to 25 are mapped, so channels 18 to 20 and anything
   * above 25 have no entry.
   */
  private static final Map<Integer,MBIRMImplData.DeviceScaling> scaling;

  static {

    // Capacity 65 is well above the 23 entries put below, so the map never resizes.
    scaling = new HashMap<Integer,MBIRMImplData.DeviceScaling>(65);

    // Any DeviceScaling constructor may throw AcnetException; one failure skips every later put,
    // leaving those channels unmapped.
    try {

      /*
      MICRO-LOSS MONITORS
      */

      scaling.put(new Integer(0), new MBIRMImplData.DeviceScaling("E:LM851A"));
      scaling.put(new Integer(1), new MBIRMImplData.DeviceScaling("E:LM860"));
      scaling.put(new Integer(2), new MBIRMImplData.DeviceScaling("E:LM862"));
      scaling.put(new Integer(3), new MBIRMImplData.DeviceScaling("E:LM864"));
      scaling.put(new Integer(4), new MBIRMImplData.DeviceScaling("E:LM865A"));
      scaling.put(new Integer(5), new MBIRMImplData.DeviceScaling("E:LM865B"));
      scaling.put(new Integer(6), new MBIRMImplData.DeviceScaling("E:LM866"));
      scaling.put(new Integer(7), new MBIRMImplData.DeviceScaling("E:LM867"));
      scaling.put(new Integer(8), new MBIRMImplData.DeviceScaling("E:LM868"));
      scaling.put(new Integer(9), new MBIRMImplData.DeviceScaling("E:LM869"));
      scaling.put(new Integer(10), new MBIRMImplData.DeviceScaling("E:LM870"));
      scaling.put(new Integer(11), new MBIRMImplData.DeviceScaling("E:LM871"));
      scaling.put(new Integer(12), new MBIRMImplData.DeviceScaling("E:LM872"));
      scaling.put(new Integer(13), new MBIRMImplData.DeviceScaling("E:LM873"));
      scaling.put(new Integer(14), new MBIRMImplData.DeviceScaling("E:LM874"));
      scaling.put(new Integer(15), new MBIRMImplData.DeviceScaling("E:LM875A"));
      scaling.put(new Integer(16), new MBIRMImplData.DeviceScaling("E:LM875B"));
      scaling.put(new Integer(17), new MBIRMImplData.DeviceScaling("E:LM875C"));

      /*
      TEVATRON INDIVIDUAL MICRO-LOSS MONITORS
      */

      scaling.put(new Integer(21), new MBIRMImplData.DeviceScaling("E:TLI860"));
      scaling.put(new Integer(22), new MBIRMImplData.DeviceScaling("E:TLI862"));
      scaling.put(new Integer(23), new MBIRMImplData.DeviceScaling("E:TLI864"));
      scaling.put(new Integer(24), new MBIRMImplData.DeviceScaling("E:TLI870"));
      scaling.put(new Integer(25), new MBIRMImplData.DeviceScaling("E:TLI873"));

    }
    catch(AcnetException e) {
      // Reports the failure only when assertions are enabled; otherwise class loading continues
      // with whatever entries were added.
      assert(false) : "Unable to get scaling info: " + e;
    }
  }

  public MBLMImplData(final byte[] data,
                      final boolean valid,
                      final MBLMItem item,
                      final Date timestamp) {
    super(data, valid, item, timestamp);
  }

  @Override
  protected MBIRMImplData.DeviceScaling getScaling(final int channel) {
    // Autoboxes the channel for the lookup; an unmapped channel returns null rather than throwing.
    return scaling.get(new Integer(channel));
  }

  @Override
  protected int getTypeCode() {
    // Distinguishes this data type from MBTargetImplData, which returns 3.
    return 2;
  }
}
