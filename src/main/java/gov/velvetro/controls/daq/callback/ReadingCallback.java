/*
 * Receives one double reading per call, reporting status as an int error code rather than an
 * Exception.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface ReadingCallback extends DaqDataCallback
{
	public void reading(WhatDaq wd, int dataLink, int error, Date time, CollectionContext context, double value);
	
}
