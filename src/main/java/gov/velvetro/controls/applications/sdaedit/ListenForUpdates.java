/*
 * Watches a state device and asks the editor to reload its table when a change arrives. The
 * constructor registers a StateEvent for V:SDAEDT with this object as observer and starts
 * observing at once; destroy stops it. update stores the first reading's state in
 * Utilities.sdaeditDevice. For later readings it uses the shared timestamps in Utilities to skip
 * changes near a recent load, then calls notifyUpdate on the shared SDAEdit instance.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

class ListenForUpdates implements DataEventObserver, AcnetErrorCallback {

    EventDataItem edi = new EventDataItem();
    final int SECOND = 1000;
    final int TIMESPAN = SECOND * 15;
    final int DIFFTIMESPAN = SECOND * 60;

    ListenForUpdates() {
        StateEvent se = new StateEvent("V:SDAEDT", (byte) 4);
        edi.add(se, this, this, this);
        edi.startObserving(new AcceleratorSource(), 100L);
    }

    @Override
    public void acnetError(Object obj, int error) {
    	
    }

    public void destroy() {
        edi.stopObserving();
    }

    @Override
	public void update(DataEvent request, DataEvent reply) {
        try {
            if (!(reply instanceof StateEvent)) {
                System.out.println("In Listener update and don't have a StateEvent");
                return;
            }
            if (Utilities.debug) {
                System.out.println("IN update for state");
            }

            if (((StateEvent) reply).initialReading()) {
                Utilities.sdaeditDevice = ((StateEvent) reply).state();
                return;
            }

            // A change within 15 seconds of the last load is ignored; for example, a load 10000 ms
            // ago is skipped because 10000 < 15000.
            if((System.currentTimeMillis() - Utilities.lastTimeDataLoaded) < TIMESPAN) {
                Utilities.informationMsg("have a new state event but seem to have current data loaded or have already asked");
                return;
            }

            // Notifies only when the last update is more than 15 seconds old and no update prompt
            // is already open.
            if(System.currentTimeMillis() - Utilities.lastUpdateTime  > TIMESPAN) {
                if (SDAEdit.sharedInstance() != null && !SDAEdit.askingIfWantUpdate) {
                    SDAEdit.sharedInstance().notifyUpdate();
                } else {
                    Utilities.errorMsg("Don't know who to notify of table update");
                }
            }
        } catch (Exception e) {
            System.out.println("In update for Listener and caught: " + e);
        }
    }

}
