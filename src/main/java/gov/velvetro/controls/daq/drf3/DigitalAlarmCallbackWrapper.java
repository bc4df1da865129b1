/*
 * Turns each digital alarm reading into one reply sample and passes it to the inherited delegate's
 * dataChanged. The sample type and content depend on the inherited field. digitalAlarm is the
 * entry point: a nonzero status goes to receivedError, and status 0 goes to receivedDigitalAlarm,
 * which switches on field to one private converter. Every converter stamps the sample with the
 * reading's timestamp in epoch milliseconds.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

class DigitalAlarmCallbackWrapper extends CallbackWrapperBase
                                  implements DigitalAlarmCallback {

    DigitalAlarmCallbackWrapper(DataCallback callback, Field field) {
        super(callback, field);
    }

    /**
     * Status 0 means value must be a DigitalAlarmScaling, or the cast throws ClassCastException.
     * The index and collectionContext arguments are ignored, and a nonzero status sends no sample.
     */
    public void digitalAlarm(WhatDaq what, int index,
                             int status, Date timestamp, CollectionContext collectionContext,
                             Object value) {

        if(status != 0)
            receivedError(what,timestamp,status);
        else
            receivedDigitalAlarm(what,timestamp,(DigitalAlarmScaling)value);
    }

    protected void receivedDigitalAlarm(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        // Field is fixed at construction, so every reading for this wrapper takes the same branch
        // and produces exactly one sample or one error.
        switch(field) {

            case ALL:
                received_ALL(what,timestamp,value);
                break;

            case TEXT:
                received_TEXT(what,timestamp,value);
                break;

            case NOM:
                received_NOM(what,timestamp,value);
                break;

            case MASK:
                received_MASK(what,timestamp,value);
                break;

            case ALARM_ENABLE:
                received_ALARM_ENABLE(what,timestamp,value);
                break;

            case ALARM_STATUS:
                received_ALARM_STATUS(what,timestamp,value);
                break;

            case ABORT:
                received_ABORT(what,timestamp,value);
                break;

            case ABORT_INHIBIT:
                received_ABORT_INHIBIT(what,timestamp,value);
                break;

            case TRIES_NEEDED:
                received_TRIES_NEEDED(what,timestamp,value);
                break;

            case TRIES_NOW:
                received_TRIES_NOW(what,timestamp,value);
                break;

            case RAW:
                received_RAW(what,timestamp,value);
                break;

            default:
                // A field with no case here is reported as an error reply with status -1778 naming
                // the field, instead of throwing back into the acquisition caller.
                receivedError(what,timestamp,-1778,"Unsupported field: " +this.field);
        }
    }

    /**
     * Packs every alarm attribute into a single DigitalAlarmSample, so one ALL reply carries what
     * the other fields send separately. Nominal and mask are the raw integers, not scaled values.
     */
    private void received_ALL(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.DigitalAlarmSample sample = new DAQData.Reply.DigitalAlarmSample();

        sample.time                 = timestamp.getTime();
        sample.value.nominal        = value.getNominalRaw();
        sample.value.mask           = value.getMaskRaw();
        sample.value.alarm_enable   = value.isActiveStatus();
        sample.value.alarm_status   = value.isBadStatus();
        sample.value.abort          = value.isAbortCapableStatus();
        sample.value.abort_inhibit  = value.isAbortInhibitStatus();
        sample.value.tries_needed   = value.getTriesNeeded();
        sample.value.tries_now      = value.getTriesNow();

        delegate.dataChanged(sample);
    }

    /**
     * Converts the scaling back into bytes through unscaleRaw with the argument 20 and sends them
     * as a BinarySample.
     */
    private void received_RAW(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        try {
            byte[] data   = value.unscaleRaw(value,20);
            DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();

            sample.time   = timestamp.getTime();
            sample.value  = data;

            delegate.dataChanged(sample);
        }
        catch(AcnetException e) {
            // A failed conversion becomes an error reply with status -1778 and the exception's
            // message, so no BinarySample is sent for that reading.
            receivedError(what,timestamp,-1778,e.getMessage());
        }
    }

    /**
     * NOM, MASK, TRIES_NEEDED and TRIES_NOW all send an IntegerSample holding one integer read
     * straight from the scaling.
     */
    private void received_NOM(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.IntegerSample result = new DAQData.Reply.IntegerSample();

        result.time     = timestamp.getTime();
        result.value    = value.getNominalRaw();

        delegate.dataChanged(result);
    }

    private void received_MASK(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.IntegerSample result = new DAQData.Reply.IntegerSample();

        result.time     = timestamp.getTime();
        result.value    = value.getMaskRaw();

        delegate.dataChanged(result);
    }

    /**
     * The reply field names differ from the scaling getters: ALARM_ENABLE reads isActiveStatus,
     * ALARM_STATUS reads isBadStatus, and ABORT reads isAbortCapableStatus.
     */
    private void received_ALARM_ENABLE(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.BooleanSample result = new DAQData.Reply.BooleanSample();

        result.time  = timestamp.getTime();
        result.value = value.isActiveStatus();

        delegate.dataChanged(result);
    }

    private void received_ALARM_STATUS(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.BooleanSample result = new DAQData.Reply.BooleanSample();

        result.time  = timestamp.getTime();
        result.value = value.isBadStatus();

        delegate.dataChanged(result);
    }

    private void received_ABORT(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.BooleanSample result = new DAQData.Reply.BooleanSample();

        result.time  = timestamp.getTime();
        result.value = value.isAbortCapableStatus();

        delegate.dataChanged(result);
    }

    private void received_ABORT_INHIBIT(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.BooleanSample result = new DAQData.Reply.BooleanSample();

        result.time  = timestamp.getTime();
        result.value = value.isAbortInhibitStatus();

        delegate.dataChanged(result);
    }

    private void received_TRIES_NEEDED(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.IntegerSample result = new DAQData.Reply.IntegerSample();

        result.time  = timestamp.getTime();
        result.value = value.getTriesNeeded();

        delegate.dataChanged(result);
    }

    private void received_TRIES_NOW(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.IntegerSample result = new DAQData.Reply.IntegerSample();

        result.time  = timestamp.getTime();
        result.value = value.getTriesNow();

        delegate.dataChanged(result);
    }

    /**
     * Produces one of three words, and the enable flag is checked first. An inactive alarm that is
     * also bad yields "DISABLED", not "ALARM". Only an active alarm reports "ALARM" or "NORMAL"
     * from isBadStatus.
     */
    private void received_TEXT(WhatDaq what, Date timestamp, DigitalAlarmScaling value) {

        DAQData.Reply.StringSample result = new DAQData.Reply.StringSample();

        result.time = timestamp.getTime();

        if(!value.isActiveStatus())
            result.value = "DISABLED";
        else {
            if(value.isBadStatus()) {
                result.value = "ALARM";
            }
            else {
                result.value = "NORMAL";
            }
        }

        delegate.dataChanged(result);
    }
}
