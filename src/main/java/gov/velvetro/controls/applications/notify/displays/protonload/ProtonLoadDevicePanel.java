package gov.velvetro.controls.applications.notify.displays.protonload;

import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

/**
 * Device rows of the proton load display. A DeviceItem shown in one of these passes its units on
 * through updateUnits; the rows show the units with each value, so nothing more is drawn here.
 */
public class ProtonLoadDevicePanel extends DevicePanel implements DataEventObserver {

	private static final long serialVersionUID = 1L;

	public ProtonLoadDevicePanel(String panelName, AcceleratorDevicesItem deviceItem) {
		super(panelName, deviceItem, 1, false);
	}

	public void updateUnits(String unit) {
	}

	public void update(DataEvent obs, DataEvent event) {
		System.out.println("In update for event '" + event + "'");
	}
}
