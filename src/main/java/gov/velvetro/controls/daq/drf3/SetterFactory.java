/*
 * Chooses the setter for a request. The request is wrapped in an AcnetRequest, its property
 * selects one of four setter classes, and its field is passed to that setter along with the
 * device. Null arguments throw NullPointerException, and any other property throws
 * IllegalArgumentException.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.tools.drf3.DiscreteRequest;

public final class SetterFactory
{
  private SetterFactory()
  {
    // prevent instances
    //
  }

  public static DataSetter createSetter(DiscreteRequest req, AcceleratorDevice device)
  {
    if (req == null || device == null) {
      throw new NullPointerException();
    } else {
      AcnetRequest newReq = new AcnetRequest(req);
      switch (newReq.getProperty()) {
        case SETTING:
          return new SettingSetter(device, newReq.getField());

        case ANALOG:
          return new AnalogAlarmSetter(device, newReq.getField());

        case DIGITAL:
          return new DigitalAlarmSetter(device, newReq.getField());

        case CONTROL:
          return new ControlSetter(device, newReq.getField());

        default:
          throw new IllegalArgumentException("Unsupported data request: " + req);
      }
    }
  }
}
