/*
 * A device panel registered under the name Pbar that reacts to state events. A description
 * containing Access calls toggleDevicesForAccess(true). Any other description, null included,
 * calls it with false and then passes the event's state number to the inherited
 * changeDeviceDisplayMode. Events that are not StateEvent instances are logged and ignored.
 */
package gov.velvetro.controls.applications.notify.displays.studies;

import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

class APSPanel extends DevicePanel implements DataEventObserver {
	
	private static final long serialVersionUID = 1L;


	APSPanel(AcceleratorDevicesItem deviceItem) {
		super("Pbar",deviceItem,0,false);
		// Opacity follows the same plotCh13/plotOwnWindow rule as the other study panels.
		if (Utilities.plotCh13 && (!Utilities.plotOwnWindow)) this.setOpaque(false);
		else this.setOpaque(true);
	}
	
	private void toggleDevicesForAccess(boolean takeOut) {
		
	}

	public void update(DataEvent obs, DataEvent event) {
		System.out.println("Received APS panel state reading");
		// Keeps -1 on the access path; it is only reassigned and used in the non-access branch.
		int state = -1;
		
		if (!(event instanceof StateEvent)) {
			System.out.println("In collider APSPanel and don't have a StateEvent");
			return;
		}
		try {
			String stateString = ((StateEvent)event).description();
			// A null description falls into the else branch, so a state with no description is
			// treated as out of access and its number is applied.
			if ((stateString != null) && (stateString.indexOf("Access") != -1)) {
				if (Utilities.debug) System.out.println("In ACCESS for APS panel - toggle panel");
				this.toggleDevicesForAccess(true);
			}
			else {
				if (Utilities.debug) System.out.println("Out of access?? - toggle panel");
				this.toggleDevicesForAccess(false);
				state = ((StateEvent)event).state();
				System.out.println("Before changeDeviceDisplay on '" + state + "'");
				super.changeDeviceDisplayMode(state);
			}
		}catch (Exception se) {
			se.printStackTrace();
		}
		if (Utilities.debug) System.out.println("After APS state taken care of");

	}
	
	public static void main(String[] args)  {
		
	}


}
