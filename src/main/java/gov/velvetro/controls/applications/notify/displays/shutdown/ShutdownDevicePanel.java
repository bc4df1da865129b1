/*
 * A device panel for the shutdown display: it hands its panel name and the shared device item to
 * the DevicePanel constructor with the arguments 1 and false, and its update callback only prints
 * the event it receives.
 */
package gov.velvetro.controls.applications.notify.displays.shutdown;

import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

class ShutdownDevicePanel extends DevicePanel implements DataEventObserver {
	
	private static final long serialVersionUID = 1L;
	
	ShutdownDevicePanel(String panelName, AcceleratorDevicesItem deviceItem) {
		super(panelName, deviceItem, 1, false);
	}	
	
	public void update(DataEvent obs, DataEvent event) {
		System.out.println("In update for event '" + event + "'");
		
	}

	
}
