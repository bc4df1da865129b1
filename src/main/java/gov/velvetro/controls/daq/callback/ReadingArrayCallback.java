/*
 * Receives a whole array of double readings for one device in one call, with status given as an
 * int error code.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface ReadingArrayCallback extends DaqDataCallback
{
	public void readings(WhatDaq wd, int dataLink, int error, Date time,
			CollectionContext context, double[] value);
}
