/*
 * Declares the callbacks through which scalar readings and settings, analog and digital alarm
 * states, digital status, setting completion and array readings and settings reach an implementer.
 * Every method starts with the same identifying arguments: the device, a property number, a
 * whatDaq id, a callback index, a timestamp and the owning collection context. Each data method
 * except settingComplete also takes an Exception, so one call carries a value together with its
 * status.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;

public interface GenericDAE {
	        public void reading(WhatDaq device, int property, int whatDaqId, int callbackIndex, Date timestamp, 
	                        CollectionContext ownerClass, double value, Exception status);
	   	        public void setting(WhatDaq device, int property, int whatDaqId, int callbackIndex, Date timestamp, 
	                        CollectionContext ownerClass, double value, Exception status);
	   	 
	   	        public void analogAlarm(WhatDaq device, int property, int whatDaqId, int callbackIndex,
	                Date timestamp, CollectionContext ownerClass, AnalogAlarmScaling alarmStatus, Exception status);
	   	 
	   	        public void digitalAlarm(WhatDaq device, int property, int whatDaqId, int callbackIndex, 
	                        Date timeStamp, CollectionContext ownerClass, DigitalAlarmScaling alarmStatus,
	                        Exception status);
	   	        public void digitalStatus(WhatDaq device, int property, int whatDaqId, int callbackIndex, 
	                        Date timeStamp, CollectionContext ownerClass, BasicStatus digitalStatus, Exception status);
	   	 
	   	        /**
	   	         * This is the only method with no value and no status Exception, so the call
	   	         * itself is the whole signal.
	   	         */
	   	        public void settingComplete(WhatDaq device, int property, int whatDaqId, int callbackIndex, 
	                        Date timeStamp, CollectionContext ownerClass);
	   	 
	   	        /**
	   	         * Passes all values of an array property in one call, with a single status
	   	         * Exception for the whole array.
	   	         */
	   	        public void readings(WhatDaq device, int property, int whatDaqId, int callbackIndex,
	                        Date timestamp, CollectionContext ownerClass, double [] values, Exception status);
	   	 
	   	        public void settings(WhatDaq device, int property, int whatDaqId, int callbackIndex,
	                        Date timestamp, CollectionContext ownerClass, double [] values, Exception status);
	                

}
