/*
 * A device panel named RR that shows access from state events. A description containing Access
 * turns it red, titles the border RR - ACCESS and writes ACCESS into its I:IBEAMM value. Any other
 * description, null included, restores the inherited bg, the plain RR title and an empty value.
 * Events that are not StateEvent instances are logged and ignored.
 */
package gov.velvetro.controls.applications.notify.displays.studies;

import gov.velvetro.controls.applications.notify.DeviceItem;
import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;

class RecyclerPanel extends DevicePanel implements DataEventObserver {
	
	private static final long serialVersionUID = 1L;
	
	RecyclerPanel(AcceleratorDevicesItem deviceItem) {
		super("RR",deviceItem,0,false);
		if (Utilities.plotCh13 && (!Utilities.plotOwnWindow)) this.setOpaque(false);
		else this.setOpaque(true);
	}
	
	/**
	 * Looks up I:IBEAMM in this panel's own devices map. If that device is absent, the colors fall
	 * back to red and black, and setDeviceValue still receives the name and takeOut flag.
	 */
	private void toggleDevicesForAccess(boolean takeOut) {
		DeviceItem item = devices.get("I:IBEAMM");
		Color plotColor = Color.black;
		Color inPBColor = Color.red;
		if (item != null) {
			inPBColor = item.errorValueColor;
			plotColor = item.okValueColor;
		}
		if (takeOut) setDeviceValue("I:IBEAMM","ACCESS",inPBColor,takeOut);
		else setDeviceValue("I:IBEAMM","",plotColor,takeOut);
		
	}

	public void update(DataEvent obs, DataEvent event) {
		System.out.println("Received collider Recycler panel State reading");
		
		if (!(event instanceof StateEvent)) {
			System.out.println("In Recycler and don't have a StateEvent");
			return;
		}
		try {
			String stateString = ((StateEvent)event).description();
			// A null description takes the restore branch.
			if ((stateString != null) && (stateString.indexOf("Access") != -1)) {
				this.setBackground(Color.red);
				this.titledBorder.setTitle("RR - ACCESS");
				this.toggleDevicesForAccess(true);
			}
			else {
				this.setBackground(bg);
				this.titledBorder.setTitle("RR");
				this.toggleDevicesForAccess(false);
			}
		}catch (Exception e) {
			System.out.println("Caught in Recycler update: " + e);
		}

	}
	
	public static void main(String[] args)  {
		
	}
}
