/*
 * Extends DaqDataCallback with one method that delivers an analog alarm's item, value, status,
 * timestamp, context and connector.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface AnalogAlarmCallback	extends DaqDataCallback
{
	public void analogAlarm(WhatDaq item, int value, int status, Date timestamp, CollectionContext context, Object connector);
}
