/*
 * A device panel named MainInjector that marks beam access from state events. When the description
 * contains Access, it turns red, retitles its border MainInjector - ACCESS and shows ACCESS in the
 * I:IBEAMM value. Any other description, null included, restores the inherited bg, the plain title
 * and an empty I:IBEAMM value. Events that are not StateEvent instances are logged and dropped.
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

class MainInjectorPanel extends DevicePanel implements DataEventObserver {
	
	private static final long serialVersionUID = 1L;
	
	MainInjectorPanel(AcceleratorDevicesItem deviceItem) {
		super("MainInjector",deviceItem,0,false);
		if (Utilities.plotCh13 && (!Utilities.plotOwnWindow)) this.setOpaque(false);
		else this.setOpaque(true);
	}
	
	/**
	 * Colors come from the I:IBEAMM item when this panel holds one; otherwise they default to red
	 * for access and black for normal. takeOut is passed through to setDeviceValue.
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
		System.out.println("Received collider MainInjector panel State reading");
		
		if (!(event instanceof StateEvent)) {
			System.out.println("In MainInjector and don't have a StateEvent");
			return;
		}
		try {
			String stateString = ((StateEvent)event).description();
			// A null description takes the restore branch.
			if ((stateString != null) && (stateString.indexOf("Access") != -1)) {
				this.setBackground(Color.red);
				this.titledBorder.setTitle("MainInjector - ACCESS");
				this.toggleDevicesForAccess(true);
			}
			else {
				this.setBackground(bg);
				this.titledBorder.setTitle("MainInjector");
				this.toggleDevicesForAccess(false);
			}
		}catch (Exception e) {
			System.out.println("Caught in MainInjector update: " + e);
		}

	}
	
	public static void main(String[] args)  {
		
	}


}
