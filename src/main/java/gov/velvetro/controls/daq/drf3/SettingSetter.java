/*
 * Writes a reply value to a device setting in the form the requested field calls for. setData
 * dispatches on the field: SCALED values are sent as given and PRIMARY values are converted with
 * pdpucu. RAW values are converted with pdudcu, or with the alternate scaling to a string when
 * that conversion fails. Each path ends with one device.setting call wrapping the result in a
 * SettingHolder. The scaling is looked up on first use and cached in a field.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;

class SettingSetter extends AbstractSetter
{
  /**
   * Filled lazily by getScaling, so it stays null until a PRIMARY or RAW setting is made.
   */
  private ReadSetScaling scaling;

  SettingSetter(AcceleratorDevice device, Field field)
    throws IllegalArgumentException
  {
    super(device, field);
    // Rejecting other fields here makes construction fail early rather than at the first setData
    // call.
    if (field != Field.SCALED && field != Field.PRIMARY && field != Field.RAW) {
      throw new IllegalArgumentException("Unsupported field: " + field);
    }
  }

  @Override
  public void setData(DAQData.Reply data) throws Exception
  {
    switch (field) {
      case SCALED:
        set_SCALED(data);
        break;

      case PRIMARY:
        set_PRIMARY(data);
        break;

      case RAW:
        set_RAW(data);
        break;

      default:
        throw new IllegalArgumentException("Unsupported field: " + field);
    }
  }

  private void set_SCALED(DAQData.Reply data) throws Exception
  {
    // data is already scaled ...
    //
    if ((data instanceof DAQData.Reply.DoubleArraySample) ||
      (data instanceof DAQData.Reply.IntegerArraySample) ||
      (data instanceof DAQData.Reply.ShortArraySample) ||
      (data instanceof DAQData.Reply.LongArraySample) ||
      (data instanceof DAQData.Reply.BooleanArraySample)) {
      double[] scaledData = toDoubleArray(data);
      device.setting(new SettingHolder(scaledData));
    }
    else if (data instanceof DAQData.Reply.StringSample) {
      String str = ((DAQData.Reply.StringSample)data).value;
      device.setting(new SettingHolder(str));
    }
    else {
      double scaledData = toDouble(data);
      device.setting(new SettingHolder(scaledData));
    }
  }

  private void set_PRIMARY(DAQData.Reply data) throws Exception
  {
    ReadSetScaling scaling = getScaling();

    if ((data instanceof DAQData.Reply.DoubleArraySample) ||
      (data instanceof DAQData.Reply.IntegerArraySample) ||
      (data instanceof DAQData.Reply.ShortArraySample) ||
      (data instanceof DAQData.Reply.LongArraySample) ||
      (data instanceof DAQData.Reply.BooleanArraySample)) {
      // Each element is converted with pdpucu into a new array of the same length; for example, a
      // three-element sample yields three converted values in order.
      double[] scaledData = toDoubleArray(data);
      double[] scaledPDResult = new double[scaledData.length];

      for (int ndx = 0; ndx < scaledData.length; ndx++) {
        scaledPDResult[ndx] = scaling.pdpucu(scaledData[ndx]);
      }

      device.setting(new SettingHolder(scaledPDResult));
    } else {
      double scalerReading = toDouble(data);
      double scaledReading = scaling.pdpucu(scalerReading);

      device.setting(new SettingHolder(scaledReading));
    }
  }

  private void set_RAW(DAQData.Reply data) throws Exception
  {
    ReadSetScaling scaling = getScaling();

    // ensure we have integer data
    //
    int intData = toInteger(data);
    double scaledReading = 0.0;

    // The flag is set only when pdudcu returns without AcnetException. A scaling that cannot
    // convert the integer therefore falls through to the alternate-scaling branch, while other
    // exceptions propagate out of setData.
    boolean isLinearScaling = false;
    try {
      scaledReading = scaling.pdudcu(intData);
      isLinearScaling = true;
    }
    catch (AcnetException e) {
      // ignore
    }

    if (isLinearScaling) {
      device.setting(new SettingHolder(scaledReading));
    } else {
      // fall back to the alternate scaling
      //
      String str = null;
      // The integer is turned into 4 raw bytes, and the result of the alternate scaling is cast to
      // String to become the setting.
      str = (String)scaling.alternateScaleObject(OpenAccessClientData.getRawBytes(intData, 4), 0, 4, device.getDeviceIndex(), device.getPropertyIndex());
      device.setting(new SettingHolder(str));
    }
  }

  private ReadSetScaling getScaling() throws Exception
  {
    // The scaling from the device's WhatDaq is preferred. A new ReadSetScaling is built from the
    // device name and property index only when that scaling is null, and later calls return the
    // cached instance.
    if (scaling == null) {
      final WhatDaq description = device.getWhatDaq();
      scaling = (ReadSetScaling)description.getScaling();

      if (scaling == null) {
        scaling = new ReadSetScaling(device.getName(), device.getPropertyIndex());
      }
    }

    return scaling;
  }
}
