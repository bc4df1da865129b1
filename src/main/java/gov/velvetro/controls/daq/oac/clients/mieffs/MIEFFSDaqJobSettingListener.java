/*
 * Package-private listener that receives each setting whose status was 0, with the same timestamp,
 * event, units, index and size that a reading carries.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.EventListener;

interface MIEFFSDaqJobSettingListener extends EventListener {
	public void handleDaqJobSetting(WhatDaq daq, Date timestamp, DataEvent event, Double value, String units, Integer index, Integer size);
}
