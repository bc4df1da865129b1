/*
 * Tracks one device's alarm: post and clear set status 1 or 2 on the device's property-4 client
 * data through Alarmz.thisClient and keep a local flag; isRemote and isLocal read that same data.
 */
package gov.velvetro.controls.daq.oac.clients.alarmz;

import java.io.Serializable;

class Alarm implements Serializable {

	private static final long serialVersionUID = 1L;
	
	String deviceName;
	/**
	 * Reflects only this object's own post and clear calls.
	 */
	boolean inAlarm = false;
	
	public Alarm(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	void post() {
		Alarmz.thisClient.getClientRepository().getClientData(deviceName,4).setStatus(1);
		inAlarm = true;
	}

	public void clear() {
		Alarmz.thisClient.getClientRepository().getClientData(deviceName,4).setStatus(2);
		inAlarm = false;
	}
	
	public boolean isRemote() {
		return Alarmz.thisClient.getClientRepository().getClientData(deviceName,4).isRemote();
	}
	
	public boolean isLocal() {
		return !(Alarmz.thisClient.getClientRepository().getClientData(deviceName,4).isRemote());
	}
	
	public boolean inAlarm() {
		return inAlarm;
	}
		
}
