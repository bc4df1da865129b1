/*
 * Holds a static channel-to-DeviceScaling table and hands entries to MBIRMImplData through
 * getScaling, along with type code 3; MBTargetItem builds one for each value it receives as a byte
 * array. The table is filled once at class load and shared by all instances.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBTargetData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class MBTargetImplData extends MBIRMImplData
                        implements MBTargetData {

  private static final long serialVersionUID = 1L;

  /**
   * Channels 0 to 4 and 6 to 9 are mapped; channel 5 and anything above 9 give null from
   * getScaling.
   */
  private static final Map<Integer,MBIRMImplData.DeviceScaling> scaling;

  static {

    // Capacity 65 far exceeds the nine entries below, so the map never resizes.
    scaling = new HashMap<Integer,MBIRMImplData.DeviceScaling>(65);

    try {

      /*
      TARGET TRAJECTORIES
      */

      scaling.put(new Integer(0), new MBIRMImplData.DeviceScaling("E:HPTGTL"));
      scaling.put(new Integer(1), new MBIRMImplData.DeviceScaling("E:HITGTL"));
      scaling.put(new Integer(2), new MBIRMImplData.DeviceScaling("E:VPTGTL"));
      scaling.put(new Integer(3), new MBIRMImplData.DeviceScaling("E:VITGTL"));

      /*
      DPLUL TRANSVERSE COORDINATES
      */

      scaling.put(new Integer(4), new MBIRMImplData.DeviceScaling("E:MBT90D"));

      /*
      FIRST 4 1-PLANE BPMS
      */

      scaling.put(new Integer(6), new MBIRMImplData.DeviceScaling("E:BPM1P"));
      scaling.put(new Integer(7), new MBIRMImplData.DeviceScaling("E:BPM2P"));
      scaling.put(new Integer(8), new MBIRMImplData.DeviceScaling("E:BPM3P"));
      scaling.put(new Integer(9), new MBIRMImplData.DeviceScaling("E:BPM4P"));

    }
    catch(AcnetException e) {
      // A DeviceScaling failure skips the remaining puts; the assertion reports it only when
      // assertions are enabled.
      assert(false) : "Unable to get scaling info: " + e;
    }
  }

  public MBTargetImplData(final byte[] data,
                      final boolean valid,
                      final MBTargetItem item,
                      final Date timestamp) {
    super(data, valid, item, timestamp);
  }

  @Override
  protected MBIRMImplData.DeviceScaling getScaling(final int channel) {
    return scaling.get(new Integer(channel));
  }

  @Override
  protected int getTypeCode() {
    return 3;
  }
}
