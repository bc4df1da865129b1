/*
 * Tells the object builder how to build a StateEvent from four dialog inputs, and how to turn an
 * existing StateEvent back into a matching ObjectSpec so the editor can round-trip it.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.StateEventDevicePicker;
import gov.velvetro.controls.daq.tools.JobEditor.pickers.StateEventOperatorPicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;
import gov.velvetro.controls.tools.dialogs.PositiveNumberField;

import javax.swing.JComponent;

/**
 *
 * <p>Description: A class info for the State Event dialog</p>
 *
 */
public class StateEventClassInfo extends ClassInfo {

  /**
   * Parameters are listed in the order of StateEvent(String, int, long, byte); the third argument
   * of each names one of the component factory methods below.
   */
  public ConstructorDescriptor StateEvent(String  deviceName, int state, long delay,  byte flag){
      return new ConstructorDescriptor(
          "Create a state event", "Create a state event",
          new ParameterDescriptor[]{
              new ParameterDescriptor("Device Name", "State device",  "createStateEventDevicePicker"),
              new ParameterDescriptor("Value", "State transition value", "creatPositiveIntField"),
              new ParameterDescriptor("Delay", "Delay in milliseconds", "creatPositiveNumberField"),
              new ParameterDescriptor("Operator", "State transition operator", "createOperatorPicker"),
          }
      );
    }

    /**
     * Adds the child specs in the same device, state, delay, flag order as the descriptor, so a
     * spec built here lines up with that constructor.
     */
    public ObjectSpec toObjectSpec(StateEvent se) {

        ObjectSpec spec = new ObjectSpec(StateEvent.class);
        // deviceName() looks the name up from the device index on each call and can be null when
        // that lookup failed.
        spec.addObjectSpec(new ObjectSpec(String.class, se.deviceName()));
        spec.addObjectSpec(new ObjectSpec(se.state()));
        spec.addObjectSpec(new ObjectSpec(se.getDelay()));
        spec.addObjectSpec(new ObjectSpec(se.flag()));
        return spec;
    }

    public JComponent createStateEventDevicePicker() {
        return new StateEventDevicePicker();
    }

    public JComponent creatPositiveIntField() {
        return new PositiveIntField();
    }

    public JComponent creatPositiveNumberField() {
        return new PositiveNumberField();
    }


    public JComponent createOperatorPicker() {
        return new StateEventOperatorPicker();
    }

}
