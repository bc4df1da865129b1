/*
 * Turns each analog-alarm reading into one DAQData reply sample and hands it to the delegate.
 * Which sample is built depends on the field chosen at construction. A zero status sends the
 * reading to a builder for that field. A nonzero status, a field with no builder, or a failed raw
 * conversion produces an error sample through the base class instead. The alarm stores its limits
 * as a pair of values. isMinMaxStatus decides whether that pair means minimum and maximum or
 * nominal and tolerance. The get* helpers convert between the two forms, so each limit field
 * reports the same quantity in either mode. Every sample's time is the stamp converted to epoch
 * milliseconds.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

/**
 * One wrapper serves one field, so every sample it emits has the same type.
 */
class AnalogAlarmCallbackWrapper extends CallbackWrapperBase implements AnalogAlarmCallback {

    AnalogAlarmCallbackWrapper(final DataCallback delegate, final Field field) {
        super(delegate, field);
    }

    @Override
    public void analogAlarm(final WhatDaq info, final int cycle, final int status, final Date stamp,
                            final CollectionContext context, final Object measurement) {
        // The measurement is cast to AnalogAlarmScaling only when the status is 0. An error
        // reading with a different or null payload never reaches the cast.
        if (status == 0) {
            receivedAnalogAlarm(info, stamp, (AnalogAlarmScaling) measurement);
        } else {
            receivedError(info, stamp, status);
        }
    }

    private void receivedAnalogAlarm(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        // The sample type follows the value: doubles for scaled limits, integers for raw limits
        // and try counts, booleans for flags, a string for TEXT and bytes for RAW.
        switch (field) {
            case ALL:
                received_ALL(info, stamp, measurement);
                break;
            case TEXT:
                received_TEXT(info, stamp, measurement);
                break;
            case MIN:
                received_MIN(info, stamp, measurement);
                break;
            case MAX:
                received_MAX(info, stamp, measurement);
                break;
            case NOM:
                received_NOM(info, stamp, measurement);
                break;
            case TOL:
                received_TOL(info, stamp, measurement);
                break;
            case RAW_MIN:
                received_RAW_MIN(info, stamp, measurement);
                break;
            case RAW_MAX:
                received_RAW_MAX(info, stamp, measurement);
                break;
            case RAW_NOM:
                received_RAW_NOM(info, stamp, measurement);
                break;
            case RAW_TOL:
                received_RAW_TOL(info, stamp, measurement);
                break;
            case ALARM_ENABLE:
                received_ALARM_ENABLE(info, stamp, measurement);
                break;
            case ALARM_STATUS:
                received_ALARM_STATUS(info, stamp, measurement);
                break;
            case ABORT:
                received_ABORT(info, stamp, measurement);
                break;
            case ABORT_INHIBIT:
                received_ABORT_INHIBIT(info, stamp, measurement);
                break;
            case TRIES_NEEDED:
                received_TRIES_NEEDED(info, stamp, measurement);
                break;
            case TRIES_NOW:
                received_TRIED_NOW(info, stamp, measurement);
                break;
            case RAW:
                received_RAW(info, stamp, measurement);
                break;
            default:
                // A field with no case here does not throw. It is reported to the delegate as an
                // error sample with a fixed status, and the field name is used as the hint.
                receivedError(info, stamp, -1778, "Unsupported field: " + field);
                break;
        }
    }

    /**
     * Minimum and maximum come from the conversion helpers, so an alarm stored as nominal and
     * tolerance is still reported here in min/max form, together with all four flags and both try
     * counts.
     */
    private void received_ALL(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.AnalogAlarmSample sample = new DAQData.Reply.AnalogAlarmSample();

        // Date.getTime yields epoch milliseconds; stamp must be non-null here and in every other
        // builder.
        sample.time = stamp.getTime();

        sample.value.minimum = getMinimum(measurement);
        sample.value.maximum = getMaximum(measurement);
        sample.value.alarm_enable = measurement.isActiveStatus();
        sample.value.alarm_status = measurement.isBadStatus();
        sample.value.abort = measurement.isAbortCapableStatus();
        sample.value.abort_inhibit = measurement.isAbortInhibitStatus();
        sample.value.tries_needed = measurement.getTriesNeeded();
        sample.value.tries_now = measurement.getTriesNow();

        delegate.dataChanged(sample);
    }

    private void received_RAW(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        try {
            // Converts the scaling back to raw bytes. An AcnetException from this call is caught
            // below and sent as an error sample, so it does not propagate out of analogAlarm.
            final byte[] raw = measurement.unscaleRaw(measurement, 20);

            final DAQData.Reply.BinarySample sample = new DAQData.Reply.BinarySample();

            sample.time = stamp.getTime();
            sample.value = raw;

            delegate.dataChanged(sample);
        } catch (final AcnetException x) {
            receivedError(info, stamp, -1778, x.getMessage());
        }
    }

    /**
     * The scaled limit builders go through getMinimum, getMaximum, getNominal and getTolerance, so
     * the value is right whichever storage mode the alarm uses.
     */
    private void received_MIN(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();

        sample.time = stamp.getTime();
        sample.value = getMinimum(measurement);

        delegate.dataChanged(sample);
    }

    private void received_MAX(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();

        sample.time = stamp.getTime();
        sample.value = getMaximum(measurement);

        delegate.dataChanged(sample);
    }

    private void received_NOM(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();

        sample.time = stamp.getTime();
        sample.value = getNominal(measurement);

        delegate.dataChanged(sample);
    }

    private void received_TOL(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();

        sample.time = stamp.getTime();
        sample.value = getTolerance(measurement);

        delegate.dataChanged(sample);
    }

    /**
     * The raw limit builders use the int helpers, which follow the same formulas with integer
     * arithmetic.
     */
    private void received_RAW_MIN(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = getRawMinimum(measurement);

        delegate.dataChanged(sample);
    }

    private void received_RAW_MAX(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = getRawMaximum(measurement);

        delegate.dataChanged(sample);
    }

    private void received_RAW_NOM(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = getRawNominal(measurement);

        delegate.dataChanged(sample);
    }

    private void received_RAW_TOL(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = getRawTolerance(measurement);

        delegate.dataChanged(sample);
    }

    /**
     * Each boolean field copies one flag unchanged: ALARM_ENABLE reads isActiveStatus,
     * ALARM_STATUS isBadStatus, ABORT isAbortCapableStatus and ABORT_INHIBIT isAbortInhibitStatus.
     */
    private void received_ALARM_ENABLE(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();

        sample.time = stamp.getTime();
        sample.value = measurement.isActiveStatus();

        delegate.dataChanged(sample);
    }

    private void received_ALARM_STATUS(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();

        sample.time = stamp.getTime();
        sample.value = measurement.isBadStatus();

        delegate.dataChanged(sample);
    }

    private void received_ABORT(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();

        sample.time = stamp.getTime();
        sample.value = measurement.isAbortCapableStatus();

        delegate.dataChanged(sample);
    }

    private void received_ABORT_INHIBIT(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.BooleanSample sample = new DAQData.Reply.BooleanSample();

        sample.time = stamp.getTime();
        sample.value = measurement.isAbortInhibitStatus();

        delegate.dataChanged(sample);
    }

    /**
     * The try counts are copied as-is, with no dependence on the storage mode.
     */
    private void received_TRIES_NEEDED(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = measurement.getTriesNeeded();

        delegate.dataChanged(sample);
    }

    private void received_TRIED_NOW(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.IntegerSample sample = new DAQData.Reply.IntegerSample();

        sample.time = stamp.getTime();
        sample.value = measurement.getTriesNow();

        delegate.dataChanged(sample);
    }

    private void received_TEXT(
            final WhatDaq info, final Date stamp, final AnalogAlarmScaling measurement) {
        final DAQData.Reply.StringSample sample = new DAQData.Reply.StringSample();

        sample.time = stamp.getTime();

        // DISABLED takes precedence: an inactive alarm reports DISABLED even when its bad flag is
        // set. Only an active alarm chooses between ALARM and NORMAL.
        if (!measurement.isActiveStatus()) {
            sample.value = "DISABLED";
        } else {
            sample.value = measurement.isBadStatus() ? "ALARM" : "NORMAL";
        }

        delegate.dataChanged(sample);
    }

    /**
     * In min/max mode the first stored value is the minimum. Otherwise the minimum is nominal
     * minus tolerance; for example, nominal 10.0 and tolerance 2.5 give 7.5.
     */
    private double getMinimum(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return measurement.getMinimumOrNominalScaled();
        } else {
            return measurement.getMinimumOrNominalScaled()
                    - measurement.getMaximumOrToleranceOrPercentScaled();
        }
    }

    /**
     * In min/max mode the second stored value is the maximum. Otherwise it is nominal plus
     * tolerance; with the same numbers, 10.0 + 2.5 = 12.5.
     */
    private double getMaximum(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return measurement.getMaximumOrToleranceOrPercentScaled();
        } else {
            return measurement.getMinimumOrNominalScaled()
                    + measurement.getMaximumOrToleranceOrPercentScaled();
        }
    }

    /**
     * In min/max mode the nominal is the midpoint of the pair, so 7.5 and 12.5 give 10.0.
     * Otherwise it is the first stored value.
     */
    private double getNominal(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return (
                    (measurement.getMaximumOrToleranceOrPercentScaled()
                            + measurement.getMinimumOrNominalScaled()) / 2.0
            );
        } else {
            return measurement.getMinimumOrNominalScaled();
        }
    }

    /**
     * In min/max mode the tolerance is half the span, (12.5 - 7.5) / 2 = 2.5. Otherwise it is the
     * second stored value.
     */
    private double getTolerance(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return (
                    (measurement.getMaximumOrToleranceOrPercentScaled()
                            - measurement.getMinimumOrNominalScaled()) / 2.0
            );
        } else {
            return measurement.getMaximumOrToleranceOrPercentScaled();
        }
    }

    /**
     * Raw counterpart of getMinimum; it works on the raw stored values instead of the scaled ones.
     */
    private int getRawMinimum(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return measurement.getMinimumOrNominalRaw();
        } else {
            return measurement.getMinimumOrNominalRaw()
                    - measurement.getMaximumOrToleranceOrPercentRaw();
        }
    }

    private int getRawMaximum(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            return measurement.getMaximumOrToleranceOrPercentRaw();
        } else {
            return measurement.getMinimumOrNominalRaw()
                    + measurement.getMaximumOrToleranceOrPercentRaw();
        }
    }

    private int getRawNominal(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            // Integer division truncates toward zero, so raw min 2 and max 7 give a nominal of 4,
            // not 4.5.
            return (
                    (measurement.getMaximumOrToleranceOrPercentRaw()
                            + measurement.getMinimumOrNominalRaw()) / 2
            );
        } else {
            return measurement.getMinimumOrNominalRaw();
        }
    }

    private int getRawTolerance(final AnalogAlarmScaling measurement) {
        if (measurement.isMinMaxStatus()) {
            // Integer division truncates here too: raw min 2 and max 7 give a tolerance of (7 - 2)
            // / 2 = 2.
            return (
                    (measurement.getMaximumOrToleranceOrPercentRaw()
                            - measurement.getMinimumOrNominalRaw()) / 2
            );
        } else {
            return measurement.getMaximumOrToleranceOrPercentRaw();
        }
    }
}
