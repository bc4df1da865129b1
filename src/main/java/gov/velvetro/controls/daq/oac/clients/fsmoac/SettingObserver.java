/*
 * Observer for reset-control devices. After a user setting, it logs the device and test mode, then
 * asks the client's OpenAccessClientService for an additional download. It returns the given
 * state, or -1 after any exception.
 */
package gov.velvetro.controls.daq.oac.clients.fsmoac;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.util.Date;

public class SettingObserver implements AfterUserSettingObserver {
	private final OpenAccessClientStub stub;
	
	public SettingObserver(OpenAccessClientStub stub) {
		this.stub = stub;
	}

	// AfterUserSettingObserver
	public int	afterUserSettingData(OpenAccessClientData clientData, WhatDaq device, int state, int index, byte[] data, Date timestamp) {
		try {
			System.out.println("afterUserSetting : " + device.getDeviceName()+" : "+stub.getClient().isUnderTest());
			// Both branches make the same calls, so test mode changes only what is logged.
			if (stub.getClient().isUnderTest()) {
				stub.getClientDownloadSource();
				
				OpenAccessClientService.getOpenAccessClientService(stub.getClient()).additionalDownload(null, true);
			} else {
				stub.getClientDownloadSource();
				
				OpenAccessClientService.getOpenAccessClientService(stub.getClient()).additionalDownload(null, true);
			}
		} catch (Exception e) {
			// Any failure replaces the returned state with -1.
			state = -1;
		}
		return state;
	}
}
