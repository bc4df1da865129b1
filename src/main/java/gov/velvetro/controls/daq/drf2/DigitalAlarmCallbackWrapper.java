/*
 * Turns digital-alarm callbacks into reply samples for a DataCallback delegate, choosing the
 * sample shape from the Field given at construction. digitalAlarm screens the status,
 * receivedDigitalAlarm dispatches on the field, and each received_ method reads the
 * DigitalAlarmScaling and hands one sample to delegate.dataChanged. A nonzero status, a field with
 * no handler here, or a failed raw conversion goes to receivedError instead of producing a sample.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

class DigitalAlarmCallbackWrapper extends CallbackWrapperBase implements
		DigitalAlarmCallback {

	DigitalAlarmCallbackWrapper(DataCallback delegate, Field field) {
		super(delegate, field);
	}

	/**
	 * Only a zero status counts as success, and the Object argument is cast to DigitalAlarmScaling
	 * on that path alone. Error callbacks can therefore carry any object, or none, without a cast
	 * failure.
	 */
	@Override
	public void digitalAlarm(WhatDaq what, int cycle, int status, Date stamp,
			CollectionContext ctx, Object obj) {

		if (status == 0)
			receivedDigitalAlarm(what, stamp, (DigitalAlarmScaling) obj);
		else
			receivedError(what, stamp, status);
	}

	protected void receivedDigitalAlarm(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		// Each supported field maps to exactly one handler. For example, a wrapper built for NOM
		// emits IntegerSample replies and one built for TEXT emits StringSample replies.
		switch (field) {
		case ALL:
			received_ALL(what, stamp, obj);
			break;
		case TEXT:
			received_TEXT(what, stamp, obj);
			break;
		case NOM:
			received_NOM(what, stamp, obj);
			break;
		case MASK:
			received_MASK(what, stamp, obj);
			break;
		case ALARM_ENABLE:
			received_ALARM_ENABLE(what, stamp, obj);
			break;
		case ALARM_STATUS:
			received_ALARM_STATUS(what, stamp, obj);
			break;
		case ABORT:
			received_ABORT(what, stamp, obj);
			break;
		case ABORT_INHIBIT:
			received_ABORT_INHIBIT(what, stamp, obj);
			break;
		case TRIES_NEEDED:
			received_TRIES_NEEDED(what, stamp, obj);
			break;
		case TRIES_NOW:
			received_TRIES_NOW(what, stamp, obj);
			break;
		case RAW:
			received_RAW(what, stamp, obj);
			break;
		// Fields without a handler here, such as SCALED or PRIMARY, are reported through
		// receivedError with the fixed code -1778 rather than thrown.
		default:
			receivedError(what, stamp, -1778,
					"Unsupported field: " + field);
			break;
		}
	}

	/**
	 * Packs every alarm attribute into one DigitalAlarmSample: nominal and mask as raw integers,
	 * the four status flags and both try counters. The sample is stamped with the callback time in
	 * epoch milliseconds.
	 */
	private void received_ALL(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.DigitalAlarmSample sample = new DAQData.Reply.DigitalAlarmSample();
		sample.time = stamp.getTime();
		sample.value.nominal = obj.getNominalRaw();
		sample.value.mask = obj.getMaskRaw();
		sample.value.alarm_enable = obj.isActiveStatus();
		sample.value.alarm_status = obj.isBadStatus();
		sample.value.abort = obj.isAbortCapableStatus();
		sample.value.abort_inhibit = obj.isAbortInhibitStatus();
		sample.value.tries_needed = obj.getTriesNeeded();
		sample.value.tries_now = obj.getTriesNow();
		delegate.dataChanged(sample);
	}

	/**
	 * Gets the raw bytes from unscaleRaw, passing the scaling itself and the fixed argument 20. An
	 * AcnetException from that conversion becomes an error reply carrying the exception message,
	 * and no sample is sent.
	 */
	private void received_RAW(WhatDaq what, Date stamp, DigitalAlarmScaling obj) {
		try {
			byte[] value = obj.unscaleRaw(obj, 20);
			DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
			sample.time = stamp.getTime();
			sample.value = value;

			delegate.dataChanged(sample);
		} catch (AcnetException e) {
			receivedError(what, stamp, -1778, e.getMessage());
		}
	}

	/**
	 * NOM and MASK report the raw integers unchanged, so a nominal of 0x0F arrives as
	 * IntegerSample 15.
	 */
	private void received_NOM(WhatDaq what, Date stamp, DigitalAlarmScaling obj) {
		DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
		sample.time = stamp.getTime();
		sample.value = obj.getNominalRaw();
		delegate.dataChanged(sample);

	}

	private void received_MASK(WhatDaq what, Date stamp, DigitalAlarmScaling obj) {
		DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
		sample.time = stamp.getTime();
		sample.value = obj.getMaskRaw();
		delegate.dataChanged(sample);

	}

	/**
	 * Each flag handler sends one BooleanSample. ALARM_ENABLE reads isActiveStatus and
	 * ALARM_STATUS reads isBadStatus, the same two flags that TEXT combines below.
	 */
	private void received_ALARM_ENABLE(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
		sample.time = stamp.getTime();
		sample.value = obj.isActiveStatus();
		delegate.dataChanged(sample);

	}

	private void received_ALARM_STATUS(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
		sample.time = stamp.getTime();
		sample.value = obj.isBadStatus();
		delegate.dataChanged(sample);

	}

	private void received_ABORT(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
		sample.time = stamp.getTime();
		sample.value = obj.isAbortCapableStatus();
		delegate.dataChanged(sample);

	}

	private void received_ABORT_INHIBIT(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
		sample.time = stamp.getTime();
		sample.value = obj.isAbortInhibitStatus();
		delegate.dataChanged(sample);

	}

	/**
	 * Try counters are copied straight from the scaling into IntegerSample values with no range
	 * check.
	 */
	private void received_TRIES_NEEDED(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
		sample.time = stamp.getTime();
		sample.value = obj.getTriesNeeded();
		delegate.dataChanged(sample);

	}

	private void received_TRIES_NOW(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
		sample.time = stamp.getTime();
		sample.value = obj.getTriesNow();
		delegate.dataChanged(sample);

	}

	private void received_TEXT(WhatDaq what, Date stamp,
			DigitalAlarmScaling obj) {
		DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
		sample.time = stamp.getTime();
		// Disabled is tested first, so it hides the bad-status flag. Active=false with bad=true
		// gives DISABLED, active=true with bad=true gives ALARM, and active=true with bad=false
		// gives NORMAL.
		if (!obj.isActiveStatus())
			sample.value = "DISABLED";
		else if (obj.isBadStatus())
			sample.value = "ALARM";
		else
			sample.value = "NORMAL";
		delegate.dataChanged(sample);

	}

}
