/*
 * Observer contract with one callback that receives the triggering event, the client data, the
 * device, a buffered byte count and a date, and returns an int.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface AfterReadObserver extends ClientDataObserver{
	public int afterReturningData(DataEvent genericEvent, 
			OpenAccessClientData oacData, 
			WhatDaq device, 
			int bytesInBuffer,
			Date drfOfBufferedData);
}
