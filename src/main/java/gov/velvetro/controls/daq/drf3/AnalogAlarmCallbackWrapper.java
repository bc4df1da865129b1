/*
 * Receives analog alarm readings through the AnalogAlarmCallback interface and turns the one Field
 * chosen at construction into a typed DAQData reply sample, which it passes to
 * delegate.dataChanged. A reading with status zero goes to a per-field builder, and any other
 * status goes to receivedError. The device keeps its limits either as a minimum/maximum pair or as
 * a nominal/tolerance pair, as isMinMaxStatus reports. The private getters at the end convert to
 * the form a field asks for, scaled as doubles or raw as ints. Every sample takes its time from
 * the reading's timestamp in epoch milliseconds.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

class AnalogAlarmCallbackWrapper extends CallbackWrapperBase implements AnalogAlarmCallback {
    AnalogAlarmCallbackWrapper(final DataCallback delegate, final Field field) {
        super(delegate, field);
    }

    /**
     * Only status zero counts as success, and the item is then cast to AnalogAlarmScaling, so any
     * other item type throws ClassCastException here. taskHandle and context are not used.
     */
    @Override
    public void analogAlarm(final WhatDaq whatDaq, final int taskHandle, final int status,
                            final Date timestamp, final CollectionContext context, final Object item) {
        if (status == 0) {
            receivedAnalogAlarm(whatDaq, timestamp, (AnalogAlarmScaling) item);
        } else {
            receivedError(whatDaq, timestamp, status);
        }
    }

    /**
     * Each case yields one sample type: scaled limits as DoubleSample, raw limits and try counts
     * as IntegerSample, flags as BooleanSample, TEXT as StringSample, RAW as BinarySample, and ALL
     * as one AnalogAlarmSample. The scaled and raw limit cases work in either storage form because
     * they go through the converting getters.
     */
    private void receivedAnalogAlarm(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling value) {
        switch (field) {
            case ALL:
                received_ALL(whatDaq, timestamp, value);
                break;
            case TEXT:
                received_TEXT(whatDaq, timestamp, value);
                break;
            case MIN:
                received_MIN(whatDaq, timestamp, value);    // scaled
                break;
            case MAX:
                received_MAX(whatDaq, timestamp, value);    // scaled
                break;
            case NOM:
                received_NOM(whatDaq, timestamp, value);    // scaled
                break;
            case TOL:
                received_TOL(whatDaq, timestamp, value);    // scaled
                break;
            case RAW_MIN:
                received_RAW_MIN(whatDaq, timestamp, value);
                break;
            case RAW_MAX:
                received_RAW_MAX(whatDaq, timestamp, value);
                break;
            case RAW_NOM:
                received_RAW_NOM(whatDaq, timestamp, value);
                break;
            case RAW_TOL:
                received_RAW_TOL(whatDaq, timestamp, value);
                break;
            case ALARM_ENABLE:
                received_ALARM_ENABLE(whatDaq, timestamp, value);
                break;
            case ALARM_STATUS:
                received_ALARM_STATUS(whatDaq, timestamp, value);
                break;
            case ABORT:
                received_ABORT(whatDaq, timestamp, value);
                break;
            case ABORT_INHIBIT:
                received_ABORT_INHIBIT(whatDaq, timestamp, value);
                break;
            case TRIES_NEEDED:
                received_TRIES_NEEDED(whatDaq, timestamp, value);
                break;
            case TRIES_NOW:
                received_TRIED_NOW(whatDaq, timestamp, value);
                break;
            case RAW:
                received_RAW(whatDaq, timestamp, value);
                break;
            default:
                // A field with no case here is reported to the subscriber as an error reply that
                // names the field; it is not thrown back to the caller of analogAlarm.
                receivedError(whatDaq, timestamp, -1778, "Unsupported field: " + field);
                break;
        }
    }

    /**
     * The combined sample carries the limits as scaled minimum and maximum, converted from
     * nominal/tolerance when needed, plus the four status flags and both try counts. The flags and
     * counts are read from the item unchanged.
     */
    private void received_ALL(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.AnalogAlarmSample sample = new DAQData.Reply.AnalogAlarmSample();
        sample.time = timestamp.getTime();
        sample.value.minimum = getMinimum(item);
        sample.value.maximum = getMaximum(item);
        sample.value.alarm_enable = item.isActiveStatus();
        sample.value.alarm_status = item.isBadStatus();
        sample.value.abort = item.isAbortCapableStatus();
        sample.value.abort_inhibit = item.isAbortInhibitStatus();
        sample.value.tries_needed = item.getTriesNeeded();
        sample.value.tries_now = item.getTriesNow();
        delegate.dataChanged(sample);
    }

    /**
     * The item converts itself back to bytes, with the argument 20, and the bytes are sent
     * unchanged. An AcnetException becomes an error reply with its message, so the failure reaches
     * the subscriber and does not propagate out of analogAlarm.
     */
    private void received_RAW(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        try {
            byte[] raw = item.unscaleRaw(item,20);
            DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();
            sample.time = timestamp.getTime();
            sample.value = raw;
            delegate.dataChanged(sample);
        } catch (AcnetException e) {
            receivedError(whatDaq, timestamp, -1778, e.getMessage());
        }
    }

    /**
     * MIN, MAX, NOM and TOL share this shape and differ only in the converting getter they call,
     * so any storage form yields the requested limit.
     */
    private void received_MIN(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
        sample.time = timestamp.getTime();
        sample.value = getMinimum(item);
        delegate.dataChanged(sample);
    }

    private void received_MAX(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
        sample.time = timestamp.getTime();
        sample.value = getMaximum(item);
        delegate.dataChanged(sample);
    }

    private void received_NOM(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
        sample.time = timestamp.getTime();
        sample.value = getNominal(item);
        delegate.dataChanged(sample);
    }

    private void received_TOL(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
        sample.time = timestamp.getTime();
        sample.value = getTolerance(item);
        delegate.dataChanged(sample);
    }

    /**
     * The raw variants use the unscaled integer values and the integer versions of the same
     * conversions.
     */
    private void received_RAW_MIN(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = getRawMinimum(item);
        delegate.dataChanged(sample);
    }

    private void received_RAW_MAX(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = getRawMaximum(item);
        delegate.dataChanged(sample);
    }

    private void received_RAW_NOM(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = getRawNominal(item);
        delegate.dataChanged(sample);
    }

    private void received_RAW_TOL(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = getRawTolerance(item);
        delegate.dataChanged(sample);
    }

    /**
     * The flag fields copy one boolean straight from the item, with no conversion between storage
     * forms.
     */
    private void received_ALARM_ENABLE(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
        sample.time = timestamp.getTime();
        sample.value = item.isActiveStatus();
        delegate.dataChanged(sample);
    }

    private void received_ALARM_STATUS(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
        sample.time = timestamp.getTime();
        sample.value = item.isBadStatus();
        delegate.dataChanged(sample);
    }

    private void received_ABORT(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
        sample.time = timestamp.getTime();
        sample.value = item.isAbortCapableStatus();
        delegate.dataChanged(sample);
    }

    private void received_ABORT_INHIBIT(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();
        sample.time = timestamp.getTime();
        sample.value = item.isAbortInhibitStatus();
        delegate.dataChanged(sample);
    }

    /**
     * Try counts are sent as they come from the item.
     */
    private void received_TRIES_NEEDED(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = item.getTriesNeeded();
        delegate.dataChanged(sample);
    }

    private void received_TRIED_NOW(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();
        sample.time = timestamp.getTime();
        sample.value = item.getTriesNow();
        delegate.dataChanged(sample);
    }

    /**
     * DISABLED wins over ALARM: an alarm that is not enabled reads DISABLED even when isBadStatus
     * is true.
     */
    private void received_TEXT(final WhatDaq whatDaq, final Date timestamp, final AnalogAlarmScaling item) {
        final DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();
        sample.time = timestamp.getTime();
        // Order of tests sets the precedence; swapping them would report ALARM for disabled alarms
        // in a bad state.
        if (! item.isActiveStatus()) {
            sample.value = "DISABLED";
        } else if (item.isBadStatus()) {
            sample.value = "ALARM";
        } else {
            sample.value = "NORMAL";
        }
        delegate.dataChanged(sample);
    }

    /**
     * In min/max form the first value is the minimum; otherwise it is nominal minus tolerance.
     * With nominal 5.0 and tolerance 1.0 this gives 4.0.
     */
    private double getMinimum(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ? item.getMinimumOrNominalScaled() : item.getMinimumOrNominalScaled() - item.getMaximumOrToleranceOrPercentScaled();
    }

    /**
     * With nominal 5.0 and tolerance 1.0 this gives 6.0; in min/max form the second value is
     * returned as is.
     */
    private double getMaximum(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ? item.getMaximumOrToleranceOrPercentScaled() : item.getMinimumOrNominalScaled() + item.getMaximumOrToleranceOrPercentScaled();
    }

    /**
     * In min/max form the nominal is the midpoint: minimum 2.0 and maximum 10.0 give 6.0.
     */
    private double getNominal(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ?  (item.getMaximumOrToleranceOrPercentScaled() + item.getMinimumOrNominalScaled()) / 2. : item.getMinimumOrNominalScaled();
    }

    /**
     * In min/max form the tolerance is half the span: minimum 2.0 and maximum 10.0 give 4.0.
     */
    private double getTolerance(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ?  (item.getMaximumOrToleranceOrPercentScaled() - item.getMinimumOrNominalScaled()) / 2. : item.getMaximumOrToleranceOrPercentScaled();
    }

    /**
     * Raw limits follow the same rules as the scaled ones but in int arithmetic.
     */
    private int getRawMinimum(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ? item.getMinimumOrNominalRaw() : item.getMinimumOrNominalRaw() - item.getMaximumOrToleranceOrPercentRaw();
    }

    private int getRawMaximum(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ? item.getMaximumOrToleranceOrPercentRaw() : item.getMinimumOrNominalRaw() + item.getMaximumOrToleranceOrPercentRaw();
    }

    /**
     * Integer division truncates toward zero: raw minimum 3 and maximum 8 give nominal 11 / 2 = 5.
     */
    private int getRawNominal(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ?  (item.getMaximumOrToleranceOrPercentRaw() + item.getMinimumOrNominalRaw()) / 2 : item.getMinimumOrNominalRaw();
    }

    /**
     * With raw minimum 3 and maximum 8 the tolerance is 5 / 2 = 2, so nominal plus or minus
     * tolerance gives 3 and 7 rather than 3 and 8.
     */
    private int getRawTolerance(final AnalogAlarmScaling item) {
        return item.isMinMaxStatus() ?  (item.getMaximumOrToleranceOrPercentRaw() - item.getMinimumOrNominalRaw()) / 2 : item.getMaximumOrToleranceOrPercentRaw();
    }
}
