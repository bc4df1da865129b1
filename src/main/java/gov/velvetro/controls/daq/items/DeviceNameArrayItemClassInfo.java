/*
 * Supplies an object-builder description of the DeviceNameArrayItem constructor, with a labelled
 * descriptor for each of its seven parameters. The device list is edited through a multi-selection
 * panel of device-name pickers.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.SingleDeviceNamePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class DeviceNameArrayItemClassInfo extends ClassInfo 
{
	public  ConstructorDescriptor DeviceNameArrayItem(String[] nameArray,
            				boolean wantReadings,
            				boolean wantSettings,
            				boolean wantBasicStatus,
            				boolean wantAnalogAlarms,
            				boolean wantDigitalAlarms,
            				boolean useDefaultLengths
		    ) 
	{
		// Descriptors follow the constructor's parameter order. Only the first names a component
		// factory, createNameArrayPicker below; the six boolean ones pass null.
		return 
			new ConstructorDescriptor("Create device name array", "",
				new ParameterDescriptor[] {
			    new ParameterDescriptor("Device List", "", "createNameArrayPicker"),
				new ParameterDescriptor("Readings ", "wantReadings", null),
				new ParameterDescriptor("Settings ", "wantSettings", null),
				new ParameterDescriptor("Basic Status ", "wantBasicStatus", null),
				new ParameterDescriptor("Analog Alarms ", "Want analog alarms", null),
				new ParameterDescriptor("Digital Alarms ", "Want digital alarms", null),
				new ParameterDescriptor("Use Default Lengths ", "Use default lengths", null)
				
			   });
	}
	
	public JComponent createNameArrayPicker() {
		// String is the only object type the panel offers.
		String[] objectTypes = new String[] { "java.lang.String" };
		return new MultiObjectSelectionPanel(objectTypes) {
			private static final long serialVersionUID = 1L;
			
			// Only classes whose name ends in String get a SingleDeviceNamePicker; any other class
			// gets null.
			protected JComponent createCustomEditComponent(Class cls) {
				if (cls.getName().endsWith("String")) {
					return new SingleDeviceNamePicker();
				} else
					return null;
			}
			
		};
	}
    
}
