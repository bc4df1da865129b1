/*
 * Describes the ClockEvent constructor for an object-building tool. One method returns a
 * descriptor of its four parameters, and the other methods supply Swing components for picking
 * values.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.ClockEventNumberPicker;
import gov.velvetro.controls.daq.tools.JobEditor.pickers.ClockEventPicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveNumberField;

import javax.swing.JComponent;

public class ClockEventClassInfo extends ClassInfo {

  /**
  * Describes the ClockEvent constructor with all options.
  */

  public ConstructorDescriptor ClockEvent(int eventNumber,
                                          boolean hardEvent,
                                          long delayMilliSecs,
                                          boolean substitute) {
    // Parameters are listed in the same order as this method's arguments. The third descriptor
    // argument names a method of this class that builds the parameter's editor, and the two
    // boolean entries pass null.
    ConstructorDescriptor cd =
        new ConstructorDescriptor("Create a clock event with all options",
        "",
        new ParameterDescriptor[]
        {
        new ParameterDescriptor("Event number",
        "Clock event numer from 0-255",
        "creatClockEventNumberPicker"),
        new ParameterDescriptor("Hard Event", "Hard event type", null),
        new ParameterDescriptor("Delay", "Delay in milliseconds from event",
        "creatPositiveDelay"),
        new ParameterDescriptor("Substitute", "Can substitute hard for soft", null)
        });

    return cd;
  }

  /**
   * Each factory returns a new component on every call.
   */
  public JComponent creatClockEventNumberPicker() {
    return new ClockEventNumberPicker();
  }

  public JComponent creatPositiveDelay() {
    return new PositiveNumberField();
  }

  public JComponent createPickAClockEventPickerComponent() {
    return new ClockEventPicker();
  }

}
