/*
 * Signals that a setting finished for one device, passing only an error code, a timestamp and the
 * context, with no value.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface SettingCompleteCallback extends DaqDataCallback
{
	public void settingComplete(WhatDaq wd, int dataLink, int error, Date time, CollectionContext context);
}
