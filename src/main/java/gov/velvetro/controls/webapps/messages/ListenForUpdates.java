/*
 * Watches the state of a notify device and copies each new state into static fields of
 * messagesServlet. The constructor registers this object as observer and error callback and starts
 * observing at once; destroy stops it. An update that is not a StateEvent only logs a line and
 * leaves the fields unchanged.
 */
package gov.velvetro.controls.webapps.messages;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

class ListenForUpdates implements DataEventObserver, AcnetErrorCallback {

	EventDataItem edi = new EventDataItem();

	ListenForUpdates() {

		StateEvent e = new StateEvent(messagesServlet.NOTIFYDEVICE , (byte)0x04);

		edi.add(e, this, this, this);

		edi.startObserving( new AcceleratorSource(), 100L);

	}

	/**
	 * Errors reported through this callback are ignored, so the fields keep their last values.
	 */
	public void acnetError(Object obj, int err){
	} 
	public void destroy(){
		edi.stopObserving();
	}

	public void update(DataEvent from, DataEvent to) {
		try{
			if( !(to instanceof StateEvent)) { 
				System.out.println("In Listener update and don't have a StateEvent");
				return;
			}
			messagesServlet.notifyCurrentVal = ((StateEvent)to).state();
			messagesServlet.notifyStateSet = true;
		}catch(Exception e) {
			System.out.println("Caught getting notify's state value");
			e.printStackTrace();
		}
	}
}
