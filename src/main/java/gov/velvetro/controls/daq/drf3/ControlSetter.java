/*
 * Turns a reply into a device setting for a property that takes no field. A StringSample is sent
 * as text, and any other reply is sent as an integer.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.service.proto.DAQData;

class ControlSetter extends AbstractSetter {
  // ----- public members ------------------------------------------------------

  ControlSetter(AcceleratorDevice device, Field field)
    throws IllegalArgumentException { 
    super(device, field);

    // Only a null field is accepted; any named field is rejected at construction.
    if (field != null) {
      throw new IllegalArgumentException("Unsupported field: " + field);
    }
  }

  @Override
  public void setData(DAQData.Reply data) throws Exception {
    if (data instanceof DAQData.Reply.StringSample) {
      final String value = ((DAQData.Reply.StringSample)data).value;
      device.setting(new SettingHolder(value));
    } else {
      // A BasicControlSample becomes its command code; any other reply is converted by the
      // inherited toInteger.
      final int value = getRawValue(data);
      device.setting(new SettingHolder(Integer.valueOf(value)));
    }
  }

  // ----- private methods -----------------------------------------------------

  private static int getRawValue(DAQData.Reply data) {
    if (data instanceof DAQData.Reply.BasicControlSample) {
      return getRawValue((DAQData.Reply.BasicControlSample)data);
    } else {
      return toInteger(data);
    }
  }

  /**
   * Maps each command to a fixed code, so On sends 1 and DC sends 6; any other constant throws.
   */
  private static int getRawValue(DAQData.Reply.BasicControlSample data) {
    switch (data.value) {
      case Reset:    return 0;
      case On:       return 1;
      case Off:      return 2;
      case Positive: return 3;
      case Negative: return 4;
      case Ramp:     return 5;
      case DC:       return 6;

      default: throw new IllegalArgumentException("Unsupported command");
    }
  }
}
