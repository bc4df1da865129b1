/*
 * Receives a reading as a plain Object, together with an int error code, a timestamp and the
 * collection context.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface ReadingObjectCallback extends DaqDataCallback
{
	public void readingObject(WhatDaq wd, int dataLink, int error, Date time,
			CollectionContext context, Object value);
}
