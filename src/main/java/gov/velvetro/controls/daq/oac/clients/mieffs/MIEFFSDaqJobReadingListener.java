/*
 * Receives each reading whose status was 0, together with its validity time, the callback's event,
 * index and size, and the device's units text.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

public interface MIEFFSDaqJobReadingListener extends EventListener {
	public void handleDaqJobReading(WhatDaq daq, Date timestamp, DataEvent event, Double value, String units, Integer index, Integer size);
}
