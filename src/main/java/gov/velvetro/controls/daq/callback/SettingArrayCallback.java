/*
 * Receives a whole array of setting values for one device in one call, with status given as an int
 * error code.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface SettingArrayCallback extends DaqDataCallback
{
	public void settings(WhatDaq wd, int arrayLink, int error, Date time,
			CollectionContext context, double[] value);
}
