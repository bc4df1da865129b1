/*
 * Writes single analog-alarm fields back to a device. The class also acts as an
 * AnalogAlarmCallback and keeps the latest good reading in currentValue. Each setter edits that
 * cached scaling in place, then sends the whole object through device.setting. A setting therefore
 * needs a successful reading first, and an error reading clears the cache until the next good one
 * arrives. Limits stay in whichever storage mode the device uses, so setting one limit recomputes
 * the stored pair and keeps the opposite limit or center.
 */
package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.drf2.Field;

import java.util.Date;

class AnalogAlarmSetter extends AbstractSetter implements AnalogAlarmCallback {
    /**
     * Written by the callback and read by setData, possibly on other threads; volatile makes each
     * new reading, or the null, visible to the reader. It stays null until the first good reading.
     */
    private volatile AnalogAlarmScaling currentValue = null;

    AnalogAlarmSetter(final AcceleratorDevice device, final Field field) {
        super(device, field);
    }

    @Override
    public void setData(final DAQData.Reply reply) throws Exception {
        // Only the six writable fields are accepted. Any other field, such as ALARM_STATUS,
        // TRIES_NOW or RAW, throws IllegalArgumentException before the device is touched.
        switch (super.field) {
            case MIN:
                set_MIN(reply);
                break;
            case MAX:
                set_MAX(reply);
                break;
            case NOM:
                set_NOM(reply);
                break;
            case TOL:
                set_TOL(reply);
                break;
            case ALARM_ENABLE:
                set_ALARM_ENABLE(reply);
                break;
            case ABORT_INHIBIT:
                set_ABORT_INHIBIT(reply);
                break;
            default:
                throw new IllegalArgumentException("Unsupported field: " + field);
        }
    }

    private void set_ALARM_ENABLE(final DAQData.Reply reply) throws Exception {
        final boolean value = toBoolean(reply);

        // Throws if no valid reading is cached, so nothing reaches the device in that case.
        final AnalogAlarmScaling alarm = getCurrentValue();

        alarm.setActiveStatus(value);

        super.device.setting(alarm);
    }

    private void set_ABORT_INHIBIT(final DAQData.Reply reply) throws Exception {
        final boolean value = toBoolean(reply);

        final AnalogAlarmScaling alarm = getCurrentValue();

        alarm.setAbortInhibitStatus(value);

        super.device.setting(alarm);
    }

    private void set_MIN(final DAQData.Reply reply) throws Exception {
        final double value = toDouble(reply);

        final AnalogAlarmScaling alarm = getCurrentValue();

        // In nominal/tolerance mode the current maximum (nominal + tolerance) is kept. For
        // example, nominal 10 and tolerance 2 give a maximum of 12; a new minimum of 6 then yields
        // nominal 9 and tolerance 3.
        if (alarm.isMinMaxStatus()) {
            alarm.setMinimumOrNominalScaled(value);
        } else {
            final double middle = (
                    alarm.getMinimumOrNominalScaled()
                            + alarm.getMaximumOrToleranceOrPercentScaled()
            );

            alarm.setMinimumOrNominalScaled((middle + value) / 2.0);
            alarm.setMaximumOrToleranceOrPercentScaled((middle - value) / 2.0);
        }

        super.device.setting(alarm);
    }

    private void set_MAX(final DAQData.Reply reply) throws Exception {
        final double value = toDouble(reply);

        final AnalogAlarmScaling alarm = getCurrentValue();

        // In nominal/tolerance mode the kept value is the current minimum (nominal - tolerance).
        // Nominal 10 and tolerance 2 give a minimum of 8; a new maximum of 14 then yields nominal
        // 11 and tolerance 3.
        if (alarm.isMinMaxStatus()) {
            alarm.setMaximumOrToleranceOrPercentScaled(value);
        } else {
            final double middle = (
                    alarm.getMinimumOrNominalScaled()
                            - alarm.getMaximumOrToleranceOrPercentScaled()
            );

            alarm.setMinimumOrNominalScaled((value + middle) / 2.0);
            alarm.setMaximumOrToleranceOrPercentScaled((value - middle) / 2.0);
        }

        super.device.setting(alarm);
    }

    private void set_NOM(final DAQData.Reply reply) throws Exception {
        final double value = toDouble(reply);

        final AnalogAlarmScaling alarm = getCurrentValue();

        // In min/max mode the current half-span is kept and the range is recentred. Min 8 and max
        // 12 have a half-span of 2, so a new nominal of 20 gives min 18 and max 22.
        if (!alarm.isMinMaxStatus()) {
            alarm.setMinimumOrNominalScaled(value);
        } else {
            final double tolerance = (
                    (
                            alarm.getMaximumOrToleranceOrPercentScaled()
                                    - alarm.getMinimumOrNominalScaled()
                    ) / 2.0
            );

            alarm.setMinimumOrNominalScaled(value - tolerance);
            alarm.setMaximumOrToleranceOrPercentScaled(value + tolerance);
        }

        super.device.setting(alarm);
    }

    private void set_TOL(final DAQData.Reply reply) throws Exception {
        final double value = toDouble(reply);

        final AnalogAlarmScaling alarm = getCurrentValue();

        // In min/max mode the current midpoint is kept. Min 8 and max 12 have a midpoint of 10, so
        // a new tolerance of 5 gives min 5 and max 15.
        if (!alarm.isMinMaxStatus()) {
            alarm.setMaximumOrToleranceOrPercentScaled(value);
        } else {
            final double nominal = (
                    (
                            alarm.getMaximumOrToleranceOrPercentScaled()
                                    + alarm.getMinimumOrNominalScaled()
                    ) / 2.0
            );

            alarm.setMinimumOrNominalScaled(nominal - value);
            alarm.setMaximumOrToleranceOrPercentScaled(nominal + value);
        }

        super.device.setting(alarm);
    }

    private AnalogAlarmScaling getCurrentValue() throws Exception {
        // The volatile field is read once, so the null check and the returned object refer to the
        // same reading.
        final AnalogAlarmScaling value = currentValue;

        if (value == null) {
            throw new Exception("Invalid current value");
        }

        return value;
    }

    @Override
    public void analogAlarm(final WhatDaq info, final int cycle, final int status, final Date stamp,
                            final CollectionContext context, final Object measurement) {
        // A nonzero status clears the cache, and every setter then fails until a good reading is
        // stored again.
        if (status == 0) {
            currentValue = (AnalogAlarmScaling) measurement;
        } else {
            currentValue = null;
        }
    }
}
