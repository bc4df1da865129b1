/*
 * Describes one way to construct AcceleratorDevicesItem, from a device list. The list is entered
 * through a multi-object selection panel limited to AcceleratorDevice.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.MultiObjectSelectionPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;

public class AcceleratorDevicesItemClassInfo extends ClassInfo {
	
	/**
	 * The Vector argument is never read. The method only exposes the signature and names
	 * createAcceleratorDevicePicker as the list's picker.
	 */
	@SuppressWarnings("unused")
	public ConstructorDescriptor AcceleratorDevicesItem(final Vector<Serializable> acceleratorDeviceVector) {
		
		return new ConstructorDescriptor(
						"By device list",
						"",
						new ParameterDescriptor[] {
							new ParameterDescriptor("Device List", "", "createAcceleratorDevicePicker")
						}
		        );
	}
	
	public JComponent createAcceleratorDevicePicker() {
		
		return new MultiObjectSelectionPanel( new String[] { 
				"gov.velvetro.controls.daq.items.AcceleratorDevice" 
			} );
	}

}
