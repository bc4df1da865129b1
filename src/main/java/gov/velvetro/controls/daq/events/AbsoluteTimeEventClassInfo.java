/*
 * Describes AbsoluteTimeEvent to the ObjectBuilder framework. It supplies a one-parameter Date
 * constructor descriptor and two factory methods for editor panels: a plain picker and a
 * date-and-time picker.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import java.util.Date;

import javax.swing.JComponent;

public class AbsoluteTimeEventClassInfo extends ClassInfo {

	/**
	 * The absoluteTime argument is not used, and the returned descriptor is always the same.
	 */
	public ConstructorDescriptor AbsoluteTimeEvent(Date absoluteTime) {
		return new ConstructorDescriptor("AbsoluteTimeEvent(Date theTime)", "",
				new ParameterDescriptor[]{new ParameterDescriptor("The time", "Absolute time", null)});
	}
	public JComponent createAbsoluteTimeEventPickerComponent() {
		return new AbsoluteTimeEventPicker();
	}
	public JComponent createSelect_Date_And_TimePickerComponent() {
		return new AbsoluteTimeEventDateAndTimePicker();
	}
}
