/*
 * Writes one field of a digital alarm as a setting, starting from the most recent alarm value
 * received through digitalAlarm. A zero-status digitalAlarm callback must arrive before setData is
 * called. setData then changes the requested attribute on that cached DigitalAlarmScaling and
 * sends the whole scaling through device.setting.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

class DigitalAlarmSetter extends AbstractSetter implements DigitalAlarmCallback {

	/**
	 * Holds the latest successfully read scaling, or null before the first reading and after any
	 * error status. It is volatile so a value stored by the callback is visible to a thread
	 * calling setData.
	 */
	private volatile DigitalAlarmScaling currentValue = null;
	
	DigitalAlarmSetter(AcceleratorDevice dev, Field field) {
		super(dev, field);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.drf2.DataSetter#setData(gov.velvetro.controls.service.proto.DAQData.Reply)
	 */
	@Override
	public void setData(DAQData.Reply reply) throws Exception {
		switch(field) {
		case ALARM_ENABLE:
			set_ALARM_ENABLE(reply);
			break;
		case NOM:
			set_NOM(reply);
			break;
		case MASK:
			set_MASK(reply);
			break;
		case ABORT_INHIBIT:
			set_ABORT_INHIBIT(reply);
			break;
		// Only ALARM_ENABLE, NOM, MASK and ABORT_INHIBIT can be written. Every other field is
		// rejected here, before the reply is converted.
		default:
			throw new IllegalArgumentException("Unsupported field: " + field);
		}
	}
	
	/**
	 * Each set_ method changes only its own attribute, on the cached object in place, so the other
	 * attributes sent with it are the ones last read. Because the same instance is reused, a
	 * second set made before the next reading also carries the first change.
	 */
	private void set_ALARM_ENABLE(DAQData.Reply reply) throws Exception {
		boolean value = toBoolean(reply);
		DigitalAlarmScaling scaling = getCurrentValue();
		scaling.setActiveStatus(value);
		device.setting(scaling);
	}

	private void set_ABORT_INHIBIT(DAQData.Reply reply) throws Exception {
		boolean value = toBoolean(reply);
		DigitalAlarmScaling scaling = getCurrentValue();
		scaling.setAbortInhibitStatus(value);
		device.setting(scaling);
	}

	private void set_NOM(DAQData.Reply reply) throws Exception {
		int value = toInteger(reply);
		DigitalAlarmScaling scaling = getCurrentValue();
		scaling.setNominalRaw(value);
		device.setting(scaling);
	}

	private void set_MASK(DAQData.Reply reply) throws Exception {
		int value = toInteger(reply);
		DigitalAlarmScaling scaling = getCurrentValue();
		scaling.setMaskRaw(value);
		device.setting(scaling);
	}

	private DigitalAlarmScaling getCurrentValue() throws Exception {
		// read the volatile field once so the check and the result agree
		DigitalAlarmScaling value = currentValue;
		// Throwing here means nothing is sent to the device while no good reading is cached.
		if (value == null)
			throw new Exception("Invalid current value");
		return value;
	}

	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.callback.DigitalAlarmCallback#digitalAlarm(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, java.lang.Object)
	 */
	@Override
	public void digitalAlarm(WhatDaq what, int cycle, int status,
			Date stamp, CollectionContext ctx, Object obj) {
		
		// A failed reading clears the cache, so setData keeps failing until a good reading arrives
		// rather than writing from an older value.
		if(status == 0)
			currentValue = (DigitalAlarmScaling)obj;
		else
			currentValue = null;
	}

}
