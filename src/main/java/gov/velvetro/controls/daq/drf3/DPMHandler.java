/*
 * Adapts DPM replies to DAQData reply samples and routes each one to the DataCallback registered
 * under the reply's reference id. The owner sizes the slot table at construction and fills it
 * through addDelegate before replies arrive. Each handle overload builds one sample type, copies
 * the timestamp and payload, and then either calls dataChanged or logs a warning and drops the
 * sample when the slot is empty. Status replies become ErrorSamples and are routed by the status's
 * own ref_id, while all other replies use the ref_id in the device info.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dpm.DPMDataHandler;
import gov.velvetro.controls.service.dpm.DPMList;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.service.proto.DPM;

import java.util.logging.Logger;

/**
 * Callback based implementation that is used by DAQ Shared pools
 * to handle various data types depending on the request.
 */
public class DPMHandler implements DPMDataHandler {

  /**
   * Warnings are logged under the DPMList class name rather than this class's name.
   */
  private static Logger log = Logger.getLogger(DPMList.class.getName());
  /**
   * The slot index is the reply's ref_id, and a slot stays null until addDelegate fills it.
   */
  private DataCallback callbacks[];
/**
 * The owner of this object should establish as many data callbacks
 * as the shared pool persistent list. These two values should be equal.
 * @param noReqs - Number of requests.
 */
  public DPMHandler(int noReqs ) {
  // A negative count throws NegativeArraySizeException. A count of zero makes every later reply
  // throw ArrayIndexOutOfBoundsException.
  callbacks = new DataCallback[noReqs];
}
  /**
   * Here the owner should establish the callbacks for the data handler
   *
   * @param   reqId       location in the array to install the callback
   * @param    call         user defined callback for the particular device
   */
  public void addDelegate(int reqId, DataCallback call) {
   // A reqId outside 0..noReqs-1 throws ArrayIndexOutOfBoundsException. A repeated reqId replaces
   // the earlier callback.
   callbacks[reqId] = call;
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.Status status) {
    final DAQData.Reply.ErrorSample errorSample = new DAQData.Reply.ErrorSample();
    // The status is split the same way as elsewhere: the low byte is the facility code, and the
    // short is shifted right by 8, keeping its sign, to give the error number.
    errorSample.facilityCode =  (0xff & (int)status.status );
    errorSample.errorNumber  = (status.status >> 8);
    errorSample.time = status.timestamp;
    // The message holds only the short error text, with no verbose reason appended.
    errorSample.message = errorToText((int)status.status);

    // This overload indexes by status.ref_id, not devInfo.ref_id, so the status must carry the
    // request's slot number.
    if (callbacks[(int)status.ref_id] != null) {
      callbacks[(int)status.ref_id].dataChanged(errorSample);
    } else {
      log.warning("No callback for Status for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.Raw raw) {
    final DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
    // The raw payload goes into a BinarySample with no unit, because raw data has no engineering
    // units.
    sample.value = raw.data;
    sample.time = raw.timestamp;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for Raw for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.Scalar scalar) {
    final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
    sample.value = scalar.data;
    sample.time = scalar.timestamp;
    // The unit comes from the device info, not from the scalar reply itself.
    sample.unit = devInfo.units;
    // No format hint is passed on, so callbacks must choose their own formatting.
    sample.format_hint = null;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for Scalar for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.ScalarArray array) {
    final DAQData.Reply.DoubleArraySample sample = new DAQData.Reply.DoubleArraySample();
    // Array samples carry the device's units just as scalars do.
    sample.value = array.data;
    sample.time = array.timestamp;
    sample.unit = devInfo.units;
    sample.format_hint = null;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for Array for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.AnalogAlarm alarm) {
    final DAQData.Reply.AnalogAlarmSample sample = new DAQData.Reply.AnalogAlarmSample();
    sample.time = alarm.timestamp;

    // The fields are written into sample.value directly, so the sample's constructor must already
    // have created that nested object.
    sample.value.minimum      = alarm.minimum;
    sample.value.maximum      = alarm.maximum;
    sample.value.alarm_enable = alarm.alarm_enable;
    sample.value.alarm_status = alarm.alarm_status;
    sample.value.abort        = alarm.abort;
    sample.value.abort_inhibit = alarm.abort_inhibit;
    sample.value.tries_needed   = alarm.tries_needed;
    sample.value.tries_now      = alarm.tries_now;
    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for AnalogAlarm for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.DigitalAlarm alarm) {
    final DAQData.Reply.DigitalAlarmSample sample = new DAQData.Reply.DigitalAlarmSample();
    sample.time = alarm.timestamp;

    // Digital alarms carry a nominal value and a mask where analog alarms carry minimum and
    // maximum limits; the shared alarm flags are copied the same way.
    sample.value.nominal = alarm.nominal;
    sample.value.mask = alarm.mask;
    sample.value.alarm_enable = alarm.alarm_enable;
    sample.value.alarm_status = alarm.alarm_status;
    sample.value.abort        = alarm.abort;
    sample.value.abort_inhibit = alarm.abort_inhibit;
    sample.value.tries_needed   = alarm.tries_needed;
    sample.value.tries_now      = alarm.tries_now;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for DigitalAlarm for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.BasicStatus status) {
    final DAQData.Reply.BasicStatusSample sample = new DAQData.Reply.BasicStatusSample();
    sample.time = status.timestamp;

    // An absent status bit arrives as a null Boolean and is reported as false. A callback
    // therefore cannot tell "unknown" from "off".
    sample.value.on = (status.on != null) ? status.on.booleanValue() : false;
    sample.value.positive = (status.positive != null) ? status.positive.booleanValue() : false;
    sample.value.ramp = (status.ramp != null) ? status.ramp.booleanValue() : false;
    sample.value.ready = (status.ready != null) ? status.ready.booleanValue() : false;
    sample.value.remote = (status.remote != null) ? status.remote.booleanValue() : false;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for BasicStatus for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.Text text) {
    final DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
    // Text replies become StringSamples, which ControlSetter also accepts for sending string
    // settings.
    sample.value = text.data;
    sample.time = text.timestamp;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for Text for device " + devInfo.name);
    }
  }

  @Override
  public void handle(DPM.Reply.DeviceInfo devInfo, DPM.Reply.TextArray array) {
    final DAQData.Reply.StringArraySample sample = new DAQData.Reply.StringArraySample();
    sample.value = array.data;
    sample.time = array.timestamp;

    if (callbacks[(int)devInfo.ref_id] != null) {
      callbacks[(int)devInfo.ref_id].dataChanged(sample);
    } else {
      log.warning("No callback for TextArray for device " + devInfo.name);
    }
  }

  /**
   * If the lookup throws, the text falls back to the raw number, so a status of -257 reads
   * "ERR_-257".
   */
  private static String errorToText(int status) {
   try {
     return  AcnetError.errorCodeToText(status);
   } catch (Exception e) {
     return "ERR_" + status;
   }
  }
}
