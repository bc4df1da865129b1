/*
 * Turns DPM reply messages into DAQData reply samples and forwards each sample to the DataCallback
 * registered for that reply's reference id. The owner sizes the callback table in the constructor
 * and fills it with addDelegate before replies arrive. Each handle overload builds one sample type
 * from the reply fields, then finds its callback by casting the id to an int index. A reply whose
 * slot is empty is dropped after a warning. An id outside the table's bounds throws
 * ArrayIndexOutOfBoundsException from the handler.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dpm.DPMDataHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.service.proto.DPM;

import java.util.logging.Logger;

// DPM wrapper for processing data replies
public class DPMHandler implements DPMDataHandler {
	private static Logger log = Logger.getLogger(DPMList.class.getName());
	/**
	 * Slot i holds the delegate for replies whose ref_id is i; slots never passed to addDelegate
	 * stay null.
	 */
	private DataCallback[] callbacks;

	/**
	 * The size is fixed for the handler's life, so ids at or beyond it can be neither registered
	 * nor delivered.
	 */
	public DPMHandler(int size) {
		callbacks = new DataCallback[size];
	}
	public void addDelegate(int index, DataCallback callback) {
		// Replaces any earlier delegate at the same index; the index must lie in 0..size-1 or the
		// array store throws.
		callbacks[index] = callback;
	}
	
	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Status status) {
		DAQData.Reply.ErrorSample sample = new DAQData.Reply.ErrorSample();
		// The low 8 bits give the facility and the arithmetic shift keeps the sign for the rest:
		// status 0x0A11 yields facility 17 and error 10, while -511 yields facility 1 and error
		// -2.
		sample.facilityCode = (status.status & 0xFF);
		sample.errorNumber = (status.status >> 8);
		sample.time = status.timestamp;
		sample.message = errorToText(status.status);
		
		// Unlike the other overloads, this one chooses the slot by the Status reply's own ref_id,
		// not by the DeviceInfo's.
		if( callbacks[(int) status.ref_id] != null )
			callbacks[(int) status.ref_id].dataChanged(sample);
		else
			log.warning("No callback for Status for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Raw raw) {
		DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
		sample.value = raw.data;
		sample.time = raw.timestamp;
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for Raw for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Scalar scalar) {
		DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
		sample.value = scalar.data;
		sample.time = scalar.timestamp;
		sample.unit = di.units;
		// Numeric samples carry the device's units but no formatting hint.
		sample.format_hint = null;		
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for Scalar for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.ScalarArray array) {
		DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
		sample.value = array.data;
		sample.time = array.timestamp;
		sample.unit = di.units;
		sample.format_hint = null;		
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for Array for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.AnalogAlarm analog) {
		DAQData.Reply.AnalogAlarmSample sample = new DAQData.Reply.AnalogAlarmSample();
		sample.time = analog.timestamp;
		sample.value.minimum = analog.minimum;
		sample.value.maximum = analog.maximum;
		sample.value.alarm_enable = analog.alarm_enable;
		sample.value.alarm_status = analog.alarm_status;
		sample.value.abort = analog.abort;
		sample.value.abort_inhibit = analog.abort_inhibit;
		sample.value.tries_needed = analog.tries_needed;
		sample.value.tries_now = analog.tries_now;
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for AnalogAlarm for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.DigitalAlarm digital) {
		DAQData.Reply.DigitalAlarmSample sample = new DAQData.Reply.DigitalAlarmSample();
		sample.time = digital.timestamp;
		sample.value.nominal = digital.nominal;
		sample.value.mask = digital.mask;
		sample.value.alarm_enable = digital.alarm_enable;
		sample.value.alarm_status = digital.alarm_status;
		sample.value.abort = digital.abort;
		sample.value.abort_inhibit = digital.abort_inhibit;
		sample.value.tries_needed = digital.tries_needed;
		sample.value.tries_now = digital.tries_now;
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for DigitalAlarm for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.BasicStatus status) {
		DAQData.Reply.BasicStatusSample sample = new DAQData.Reply.BasicStatusSample();
		sample.time = status.timestamp;
		// A flag missing from the reply is reported as false, so a consumer cannot tell an absent
		// flag from one that is off.
		sample.value.on = (status.on != null) ? status.on : new Boolean(false);
		sample.value.positive = (status.positive != null) ? status.positive : new Boolean(false);
		sample.value.ramp = (status.ramp != null) ? status.ramp: new Boolean(false);
		sample.value.ready = (status.ready != null) ? status.ready : new Boolean(false);
		sample.value.remote = (status.remote != null) ? status.remote : new Boolean(false);
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for BasicStatus for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Text text) {
		DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
		sample.value = text.data;
		sample.time = text.timestamp;
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for Text for device "+di.name);
	}

	public void handle(DPM.Reply.DeviceInfo di, DPM.Reply.TextArray array) {
		DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();
		sample.value = array.data;
		sample.time = array.timestamp;
		
		if( callbacks[(int) di.ref_id] != null )
			callbacks[(int) di.ref_id].dataChanged(sample);
		else
			log.warning("No callback for TextArray for device "+di.name);
	}

	/**
	 * Falls back to "ERR_" plus the raw code when the lookup throws any Exception, so an
	 * unmappable code such as 1234 still yields the message "ERR_1234".
	 */
	static private String errorToText(int errno) {
		try {
			return AcnetError.errorCodeToText(errno);
		} catch (Exception ex) {
			return "ERR_" + errno;
		}
	}
}
