/*
 * Adapts the scalar, array and object reading callbacks to the shared conversion in
 * ReadSetCallbackWrapper, which SettingCallbackWrapper also uses. Each callback checks the status
 * first. Zero forwards the value to the matching received method, and anything else forwards the
 * status to receivedError and ignores the value. The cycle number and collection context are not
 * used.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

class ReadingCallbackWrapper extends ReadSetCallbackWrapper implements ReadingCallback, ReadingArrayCallback, ReadingObjectCallback {

	


	// ------------------------------------------------------------------------
	// construction

	public ReadingCallbackWrapper(DataCallback delegate, Field field) {
		super(delegate, field);
	}




	// ------------------------------------------------------------------------
	// ReadingCallback interface
	
	@Override
	public void reading(WhatDaq what, int cycle, int status, Date stamp, CollectionContext ctx, double value) {
		if(status == 0)
			receivedDouble(what, stamp, value);
		else
			receivedError(what, stamp, status);
	}



	// ------------------------------------------------------------------------
	// ReadingArrayCallback interface
	
	@Override
	public void readings(WhatDaq what, int cycle, int status, Date stamp, CollectionContext ctx, double[] value) {
		if(status == 0)
			receivedDoubleArray(what, stamp, value);
		else
			receivedError(what, stamp, status);
	}




	// ------------------------------------------------------------------------
	// ReadingObjectCallback interface
	
	@Override
	public void readingObject(WhatDaq what, int cycle, int status, Date stamp, CollectionContext ctx, Object value) {
		if(status == 0)
			receivedObject(what, stamp, value);
		else
			receivedError(what, stamp, status);
	}

}
