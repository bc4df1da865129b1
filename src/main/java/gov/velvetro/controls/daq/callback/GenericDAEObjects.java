/*
 * Declares the Object-valued forms of the scalar reading and setting callbacks, with the same
 * identifying arguments and the value passed as an Object with an Exception status.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public interface GenericDAEObjects {
		public void readingObject(WhatDaq device, int property, int whatDaqId, int callbackIndex, Date timestamp, CollectionContext ownerClass, Object value, Exception status);

		public void settingObject(WhatDaq device, int property, int whatDaqId, int callbackIndex, Date timestamp, CollectionContext ownerClass, Object value, Exception status);

}
