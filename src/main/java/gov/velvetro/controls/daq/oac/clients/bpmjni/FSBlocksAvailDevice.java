/*
 * An observer meant to refresh a reading device every 15 seconds from a DeltaTimeEvent. The
 * constructor registers with the timer and runs one refresh at once, and every timer callback
 * calls updateBlocksAvailCount again.
 */
package gov.velvetro.controls.daq.oac.clients.bpmjni;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

class FSBlocksAvailDevice implements DataEventObserver {

    OpenAccessClientData readingDevice;
    DeltaTimeEvent timer;

    public FSBlocksAvailDevice(OpenAccessClientData readingDevice) {
	this.readingDevice = readingDevice;

	timer = new DeltaTimeEvent(15000); // Updated once every 15 seconds
	timer.addObserver(this);

	updateBlocksAvailCount();
    }

    public void update(DataEvent request, DataEvent reply) {

	updateBlocksAvailCount();

    }

    protected void updateBlocksAvailCount() {
    }

    /**
     * Calling this native method before its library is loaded throws UnsatisfiedLinkError.
     */
    protected native int getFSBlocksAvail(String deviceName);

}
