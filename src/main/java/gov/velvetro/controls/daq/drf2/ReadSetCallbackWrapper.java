/*
 * Converts read or set values into reply samples according to the wrapper's Field, for subclasses
 * that receive doubles, double arrays or plain objects. SCALED passes values through with the
 * common units, PRIMARY converts them with pdcupu and attaches the primary units, and RAW converts
 * them with pdcuud into integers. Every numeric handler takes its ReadSetScaling from the WhatDaq.
 * Object values follow a separate path: strings for SCALED, copied raw arrays for RAW, and an
 * error for PRIMARY. Conversion failures and unsupported fields go to receivedError with code
 * -1778.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

abstract class ReadSetCallbackWrapper extends CallbackWrapperBase {

	ReadSetCallbackWrapper(DataCallback delegate, Field field) {
		super(delegate, field);
	}

	/**
	 * Scalar and array dispatch mirror each other; overloading on double versus double[] picks the
	 * matching handler of each pair.
	 */
	protected void receivedDouble(WhatDaq what, Date stamp, double value) {
		switch(field) {
		case SCALED:
			received_SCALED(what, stamp, value);
			break;
		case PRIMARY:
			received_PRIMARY(what, stamp, value);
			break;
		case RAW:
			received_RAW(what, stamp, value);
			break;
		default:
			receivedError(what, stamp, -1778, "Unsupported field: " + field);
		}
	}

	protected void receivedDoubleArray(WhatDaq what, Date stamp, double value[]) {
		switch(field) {
		case SCALED:
			received_SCALED(what, stamp, value);
			break;
		case PRIMARY:
			received_PRIMARY(what, stamp, value);
			break;
		case RAW:
			received_RAW(what, stamp, value);
			break;
		default:
			receivedError(what, stamp, -1778, "Unsupported field: " + field);
		}
	}

	/**
	 * what.getScaling() must return a ReadSetScaling, or the cast throws ClassCastException before
	 * any sample is built. The value itself is sent unchanged.
	 */
	private void received_SCALED(WhatDaq what, Date stamp, double obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		
		DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
		sample.value = obj;
		sample.time = stamp.getTime();
		// Units are trimmed of surrounding whitespace, and a null unit passes through trim as
		// null.
		sample.unit = trim(scaling.getCommonUnits());
		sample.format_hint = createHints(scaling);
		delegate.dataChanged(sample);
	}

	private void received_SCALED(WhatDaq what, Date stamp, double[] obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		
		DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
		sample.value = obj;
		sample.time = stamp.getTime();
		sample.unit = trim(scaling.getCommonUnits());
		sample.format_hint = createHints(scaling);
		delegate.dataChanged(sample);
	}

	/**
	 * The parameter is replaced with the primary-unit value. If pdcupu throws, nothing is sent and
	 * the exception message goes out as an error.
	 */
	private void received_PRIMARY(WhatDaq what, Date stamp, double obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		try {
			obj = scaling.pdcupu(obj);

			DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
			sample.value = obj;
			sample.time = stamp.getTime();
			sample.unit = trim(scaling.getPrimaryUnits());
			sample.format_hint = createHints(scaling);
			delegate.dataChanged(sample);

		} catch (AcnetException e) {
			receivedError(what, stamp, -1778, e.getMessage());
		}

	}

	private void received_PRIMARY(WhatDaq what, Date stamp, double[] obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		try {
			double[] rval = obj;
			
			// Converts element by element, so an empty input array yields an empty
			// DoubleArraySample.
			for(int ii=0 ; ii<obj.length ; ++ii) {
				rval[ii] = scaling.pdcupu(obj[ii]);
			}
			
			DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
			sample.value = rval;
			sample.time = stamp.getTime();
			sample.unit = trim(scaling.getPrimaryUnits());
			sample.format_hint = createHints(scaling);
			delegate.dataChanged(sample);

		} catch (AcnetException e) {
			receivedError(what, stamp, -1778, e.getMessage());
		}

	}

	private void received_RAW(WhatDaq what, Date stamp, double obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		try {

			// The raw sample carries no unit, only the integer returned by pdcuud.
			int value = scaling.pdcuud(obj);

			DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
			sample.value = value;
			sample.time = stamp.getTime();
			sample.format_hint = createHints(scaling);
			delegate.dataChanged(sample);

		} catch (AcnetException e) {
			receivedError(what, stamp, -1778, e.getMessage());
		}

	}

	private void received_RAW(WhatDaq what, Date stamp, double[] obj) {

		ReadSetScaling scaling = (ReadSetScaling)what.getScaling();
		try {
			// A fresh int array of the same length is allocated, so three input doubles give a
			// three-element IntegerArraySample. One failing element aborts the whole array and
			// sends an error instead.
			int[] rval = new int[obj.length];
			
			for(int ii=0 ; ii<obj.length ; ++ii) {
				rval[ii] = scaling.pdcuud(obj[ii]);
			}
			
			DAQData.Reply.IntegerArraySample sample = new DAQData.Reply.IntegerArraySample();
			sample.value = rval;
			sample.time = stamp.getTime();
			sample.format_hint = createHints(scaling);
			delegate.dataChanged(sample);

		} catch (AcnetException e) {
			receivedError(what, stamp, -1778, e.getMessage());
		}

	}

	/**
	 * Any field other than SCALED, PRIMARY or RAW becomes an error reply.
	 */
	protected void receivedObject(WhatDaq what, Date stamp, Object value) {
		if(field == Field.SCALED)
			receivedObjectCommon(what, stamp, value);
		else if(field == Field.PRIMARY)
			receivedObjectPrimary(what, stamp, value);
		else if(field == Field.RAW)
			receivedObjectRaw(what, stamp, value);
		else
			receivedError(what, stamp, -1778, "Unsupported field: " + field);
		
	}

	private void receivedObjectCommon(WhatDaq what, Date stamp, Object value) {
		
		// Each element of an Object[] is cast to String, so a non-String element throws
		// ClassCastException. A null value matches neither instanceof test and reaches
		// value.getClass() in the else branch, which throws NullPointerException.
		if(value instanceof Object[]) {
			DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();
			Object[] tmp = (Object[])value;
			String[] rval = new String[tmp.length];
			for(int ii=0 ; ii<rval.length ; ++ii)
				rval[ii] = (String)tmp[ii];
			sample.value = rval;
			sample.time = stamp.getTime();
			delegate.dataChanged(sample);
		}
		else if(value instanceof String) {
			DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
			sample.value = String.valueOf(value);
			sample.time = stamp.getTime();
			delegate.dataChanged(sample);
		}
		else
			receivedError(what, stamp, -1778, "Unsupported object type: " + value.getClass());
	}
	
	/**
	 * Object values are never converted to primary units; every such request becomes an error.
	 */
	private void receivedObjectPrimary(WhatDaq what, Date stamp, Object value) {
		receivedError(what, stamp, -1778, "Cannot unscale");
	}

	private void receivedObjectRaw(WhatDaq what, Date stamp, Object value) {
		// Short and int arrays longer than one element become array samples, while a single
		// element becomes one IntegerSample. For example, short[]{5} gives IntegerSample 5 and
		// short[]{5, 6} gives a two-element ShortArraySample. An empty array reaches tmp[0] and
		// throws ArrayIndexOutOfBoundsException. The array branches copy the data into a new array
		// before sending it.
		if(value instanceof short[]) {
			short[] tmp = (short[])value;
			if(tmp.length > 1) {
				DAQData.Reply.ShortArraySample sample = new DAQData.Reply.ShortArraySample();
				short[] rval = new short[tmp.length];
				System.arraycopy(tmp, 0, rval, 0, tmp.length);
				sample.value = rval;
				sample.time = stamp.getTime();
				delegate.dataChanged(sample);
			}
			else {
				DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
				sample.value = tmp[0];
				sample.time = stamp.getTime();
				delegate.dataChanged(sample);
			}			
		}
		else if(value instanceof int[]) {
			int[] tmp = (int[])value;
			if(tmp.length > 1) {
				DAQData.Reply.IntegerArraySample sample = new DAQData.Reply.IntegerArraySample();
				int[] rval = new int[tmp.length];
				System.arraycopy(tmp, 0, rval, 0, tmp.length);
				sample.value = rval;
				sample.time = stamp.getTime();
				delegate.dataChanged(sample);
			}
			else {
				DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
				sample.value = tmp[0];
				sample.time = stamp.getTime();
				delegate.dataChanged(sample);
			}			
		}
		else if(value instanceof byte[]) {
			byte[] tmp = (byte[])value;
			DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
			byte[] rval = new byte[tmp.length];
			System.arraycopy(tmp, 0, rval, 0, tmp.length);
			sample.value = rval;
			sample.time = stamp.getTime();
			delegate.dataChanged(sample);
		}
		else
			receivedError(what, stamp, -1778, "Cannot unscale");
	}

	/**
	 * Null-tolerant trim: a null string is returned as null instead of throwing.
	 */
	private static String trim(String value) {
		return value != null ? value.trim() : null;
	}

	private static Short createHints(ReadSetScaling scaling) {

		return null;
	}

}
