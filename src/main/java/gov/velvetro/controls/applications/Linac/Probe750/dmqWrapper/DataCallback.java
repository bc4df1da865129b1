/*
 * Receives data updates for a reading or setting job and passes each named value to the first
 * DeviceReader whose name-with-event matches. It also tracks whether the job has connected.
 */
package gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.dio.DIODMQ;

class DataCallback extends TimedNumberCallback {

	/**
	 * Once set to true, it is never cleared.
	 */
	private boolean connected = false;
	
	DeviceReader[] deviceReaderArray;
	int numDevices = 0;
	
	public DataCallback(DeviceReader[] deviceReaderArray) {
		super();
		this.deviceReaderArray = deviceReaderArray;
		numDevices = deviceReaderArray.length;
	}
	
	@Override
	public void dataChanged(String name, TimedNumber data) {		
		// A null name marks a status reply, not device data.
		if (name == null) {
			// Counts as connected only on the pending status 72 1.
			if (DIODMQ.isPendingStatus(data)) {
				connected = true;
				System.out.println("Connected at "+data.getTimeAsString());
			} else {
				System.out.println("Not Connected");
			}
		} else {
			// Any named data also proves the connection, even without an earlier status reply.
			if (!connected) {
				connected = true;
				System.out.println("Connected at "+data.getTimeAsString());
			}
			addData(name, data);
		}
	}
	
	/**
	 * Returns the index of the first reader that accepted the data, or -1 when no reader's name
	 * matches.
	 */
	int addData(String deviceNameWithEvent, TimedNumber devicedata) {
		for (int ii=0; ii<numDevices; ii++) {
    		if (deviceReaderArray[ii].addData(deviceNameWithEvent, devicedata)) {
    			return ii;
    		}
    	}	
		return -1;
	}

	public boolean isConnected() {
		return connected;
	}

}
