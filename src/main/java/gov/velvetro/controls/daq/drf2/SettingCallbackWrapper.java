/*
 * Adapts setting callbacks to the shared read/set conversion, mirroring ReadingCallbackWrapper for
 * scalar, array and object values, each forwarded only when the status is zero. It also implements
 * the setting-complete callback, which carries no value and only reports its status. The cycle
 * number and collection context are ignored in every callback.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.tools.drf2.Field;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class SettingCallbackWrapper extends ReadSetCallbackWrapper implements SettingCallback, SettingArrayCallback, SettingObjectCallback, SettingCompleteCallback {



	// ------------------------------------------------------------------------
	// class attributes
	
	@SuppressWarnings("unused")
	private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	

	// ------------------------------------------------------------------------
	// construction

	public SettingCallbackWrapper(DataCallback delegate, Field field) {
		super(delegate, field);
	}



	// ------------------------------------------------------------------------
	// SettingCallback interface

	@Override
	public void setting(WhatDaq what, int cycle, int status, Date stamp, CollectionContext ctx, double value) {
		// A nonzero status sends only the status onward and discards the value argument.
		if(status == 0)
			receivedDouble(what, stamp, value);
		else
			receivedError(what, stamp, status);
	}



	// ------------------------------------------------------------------------
	// SettingArrayCallback interface

	@Override
	public void settings(WhatDaq what, int cycle, int status, Date stamp,
			CollectionContext ctx, double[] value) {
		if(status == 0)
			receivedDoubleArray(what, stamp, value);
		else
			receivedError(what, stamp, status);		
	}




	// ------------------------------------------------------------------------
	// SettingObjectCallback interface

	@Override
	public void settingObject(WhatDaq what, int cycle, int status, Date stamp,
			CollectionContext ctx, Object value) {
		if(status == 0)
			receivedObject(what, stamp, value);
		else
			receivedError(what, stamp, status);
	}





	// ------------------------------------------------------------------------
	// SettingCompleteCallback interface

	@Override
	public void settingComplete(WhatDaq what, int cycle, int status, Date stamp,
			CollectionContext ctx) {
		
		// The status is passed on whatever its value, including zero. A completion therefore
		// always produces a receivedError call and never a data sample.
		receivedError(what, stamp, status);

	}

}
