/*
 * A device panel named OutsideInfo that recolors itself from state events. A description
 * containing Access turns the background red. Any other description, null included, restores the
 * inherited bg and resets the border title. toggleDevicesForAccess has an empty body, and events
 * that are not StateEvent instances are logged and ignored.
 */
package gov.velvetro.controls.applications.notify.displays.studies;

import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;

class OutsideInfoPanel extends DevicePanel implements DataEventObserver {
	
	private static final long serialVersionUID = 1L;

	OutsideInfoPanel(AcceleratorDevicesItem deviceItem) {
		super("OutsideInfo",deviceItem,0,false);
		if (Utilities.plotCh13 && (!Utilities.plotOwnWindow)) this.setOpaque(false);
		else this.setOpaque(true);
	}
	private void toggleDevicesForAccess(boolean takeOut) {
		
	}

	public void update(DataEvent obs, DataEvent event) {
		System.out.println("Received collider OutsideInfoPanel panel State reading");
		
		if (!(event instanceof StateEvent)) {
			System.out.println("In OutsideInfoPanel and don't have a StateEvent");
			return;
		}
		try {
			String stateString = ((StateEvent)event).description();
			// The access branch leaves the border title unchanged, so only the red background
			// marks access.
			if ((stateString != null) && (stateString.indexOf("Access") != -1)) {
				this.setBackground(Color.red);
				this.toggleDevicesForAccess(true);
			}
			else {
				this.setBackground(bg);
				this.titledBorder.setTitle("OutsideInfo");
				this.toggleDevicesForAccess(false);
			}
		}catch (Exception e) {
			System.out.println("Caught in OutsideInfoPanel update: " + e);
		}

	}
	
	public static void main(String[] args)  {
		
	}

}
