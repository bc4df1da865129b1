/*
 * Describes the SaveListIdItem constructor to the object builder, with one descriptor per
 * parameter in order. The ID field names creatPositiveIntField as its editor and the six booleans
 * name none.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;
import gov.velvetro.controls.tools.dialogs.PositiveIntField;

import javax.swing.JComponent;

public class SaveListIdItemClassInfo extends ClassInfo {
	public ConstructorDescriptor SaveListIdItem(int saveListId, 
										   		boolean wantReadings,
										   		boolean wantSettings,
										   		boolean wantBasicStatus,
										   		boolean andWantAnalogAlarms,
										   		boolean andWantDigitalAlarms,
										   		boolean andUseDefaultLengths) {
		// The signature string lists the int and six booleans in the same order as the
		// SaveListIdItem constructor.
		return new ConstructorDescriptor(
				"SaveListIdItem(int, boolean, boolean, boolean, boolean, boolean, boolean)",
		"",
		new ParameterDescriptor[]{
				new ParameterDescriptor(
						"Save subsytem list ID No. ",
						"The save subsytem list id", "creatPositiveIntField"),
				new ParameterDescriptor(
						"Readings ", "wantReadings", null),
				new ParameterDescriptor(
						"Settings ", "wantSettings", null),
				new ParameterDescriptor(
						"Basic Status ", "wantBasicStatus", null),
				new ParameterDescriptor(
						"Analog Alarms ", "Want analog alarms", null),
				new ParameterDescriptor(
						"Digital Alarms ", "Want digital alarms", null),
				new ParameterDescriptor(
						"Use Default Lengths ", "Use default lengths", null)});
	}
	
	/**
	 * Looked up by the name given in the first descriptor, so renaming it breaks that link.
	 */
	public JComponent creatPositiveIntField() {
		return new PositiveIntField();		
	}
}
