/*
 * Describes the AcceleratorDevice constructors to the ObjectBuilder ClassInfo machinery. Each
 * method named AcceleratorDevice copies one constructor's parameter list and returns a
 * ConstructorDescriptor with a label and one ParameterDescriptor per parameter, in the same order.
 * A descriptor's third argument is either null or the name of one of the create methods at the
 * end, which return the Swing component used to enter that parameter.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.DevicePropertyPicker;
import gov.velvetro.controls.daq.tools.JobEditor.pickers.SingleDeviceNamePicker;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class AcceleratorDeviceClassInfo extends ClassInfo {

  /**
   * The argument is never read; only the signature and the single "Device Request" descriptor it
   * returns matter.
   */
  public ConstructorDescriptor AcceleratorDevice(final String deviceRequest) {
		
		return new ConstructorDescriptor(
						"Create using device request syntax",
						"",
						new ParameterDescriptor[] {
							new ParameterDescriptor("Device Request", "Device Request", null)
						}
		        );
	}
	
	/**
	 * Length and offset get an empty description and no picker (null), so only the name and
	 * property have components.
	 */
	public ConstructorDescriptor AcceleratorDevice(final String deviceName, final int prop, final int length, final int offset) {
		
		return new ConstructorDescriptor(
						"Create by device name",
						"",
						new ParameterDescriptor[] {
							new ParameterDescriptor("Name", "ACNET Device Name", "createDeviceNamePicker"),
							new ParameterDescriptor("Property", "Device Property", "createDevicePropertyPicker"),
							new ParameterDescriptor("Data Length", "", null),
							new ParameterDescriptor("Offset", "", null)
						}
		        );
	}

	/**
	 * Same four descriptors as the name form, plus a fifth for the Setting, whose component comes
	 * from createSettingPicker.
	 */
	public ConstructorDescriptor AcceleratorDevice(final String deviceName, final int prop, final int length, final int offset, final Setting setting) {
		
		return new ConstructorDescriptor(
						"Create by device name with setting",
						"",
						new ParameterDescriptor[] {
							new ParameterDescriptor("Name", "ACNET Device Name", "createDeviceNamePicker"),
							new ParameterDescriptor("Property", "Device Property", "createDevicePropertyPicker"),
							new ParameterDescriptor("Data Length", "", null),
							new ParameterDescriptor("Offset", "", null),
							new ParameterDescriptor("Setting", "", "createSettingPicker")
						}
		        );
	}

	/**
	 * Unlike the other name-based forms, the name here has no picker; only the property does.
	 */
	public ConstructorDescriptor AcceleratorDevice(final String deviceName, final int prop, final int element) {
		
		return new ConstructorDescriptor(
						"Create by array index",
						"",
						new ParameterDescriptor[] {
							new ParameterDescriptor("Name", "ACNET Device Name", null),
							new ParameterDescriptor("Property", "Device Property", "createDevicePropertyPicker"),
							new ParameterDescriptor("Array Element", "", null)
						}
		        );
	}
  
	public JComponent createDeviceNamePicker() {
		return new SingleDeviceNamePicker();
	}
	
	public JComponent createDevicePropertyPicker() {
		return new DevicePropertyPicker();
	}
	
	public JComponent createSettingPicker() {
		
		// The class-name array limits what the panel offers for the Setting parameter to
		// SettingHolder.
		return new ClassPanel( 
				new String[] {
					"gov.velvetro.controls.daq.items.SettingHolder"
				},
				true);
	}

}
