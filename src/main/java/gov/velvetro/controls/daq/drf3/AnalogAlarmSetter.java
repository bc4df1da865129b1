/*
 * Applies a client write to one field of an analog alarm by changing the latest reading and
 * sending the whole block back through device.setting. analogAlarm caches each successful reading
 * in currentValue and clears it on an error status. setData works on that cache, so a successful
 * reading must arrive before any write. Limit writes convert between min/max and nominal/tolerance
 * forms so that the limit not being written keeps its value. Fields other than the six handled
 * throw IllegalArgumentException.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

class AnalogAlarmSetter extends AbstractSetter implements AnalogAlarmCallback {
    /**
     * Written by the callback and read by setData; volatile makes each new reading or null visible
     * to the writing thread. The cached object is changed in place by each write, so it holds the
     * written values until the next reading replaces it.
     */
    private volatile AnalogAlarmScaling currentValue = null;

    AnalogAlarmSetter(final AcceleratorDevice accelerator, final Field field) {
        super(accelerator, field);
    }

    @Override
    public void setData(final DAQData.Reply value) throws Exception {
        switch (field) {
            case MIN:
                set_MIN(value);
                break;
            case MAX:
                set_MAX(value);
                break;
            case NOM:
                set_NOM(value);
                break;
            case TOL:
                set_TOL(value);
                break;
            case ALARM_ENABLE:
                set_ALARM_ENABLE(value);
                break;
            case ABORT_INHIBIT:
                set_ABORT_INHIBIT(value);
                break;
            default:
                throw new IllegalArgumentException("Unsupported field: " + field);
        }
    }

    /**
     * Flag writes change one bit of state and resend the rest of the block as last read.
     */
    private void set_ALARM_ENABLE(final DAQData.Reply value) throws Exception {
        final boolean enable = toBoolean(value);
        final AnalogAlarmScaling item = getCurrentValue();
        item.setActiveStatus(enable);
        device.setting(item);
    }

    private void set_ABORT_INHIBIT(final DAQData.Reply value) throws Exception {
        final boolean abortInhibit = toBoolean(value);
        final AnalogAlarmScaling item = getCurrentValue();
        item.setAbortInhibitStatus(abortInhibit);
        device.setting(item);
    }

    /**
     * In nominal/tolerance form the write keeps the maximum: nominal 5 and tolerance 1 give
     * maximum 6, and writing minimum 2 stores nominal 4 and tolerance 2.
     */
    private void set_MIN(final DAQData.Reply value) throws Exception {
        final double min = toDouble(value);
        final AnalogAlarmScaling item = getCurrentValue();
        if (item.isMinMaxStatus()) {
            item.setMinimumOrNominalScaled(min);
        } else {
            final double max = item.getMinimumOrNominalScaled() + item.getMaximumOrToleranceOrPercentScaled();
            item.setMinimumOrNominalScaled((max + min) / 2.);
            item.setMaximumOrToleranceOrPercentScaled((max - min) / 2.);
        }
        device.setting(item);
    }

    /**
     * Mirror of set_MIN that keeps the minimum: nominal 5 and tolerance 1 give minimum 4, and
     * writing maximum 8 stores nominal 6 and tolerance 2.
     */
    private void set_MAX(final DAQData.Reply value) throws Exception {
        final double max = toDouble(value);
        final AnalogAlarmScaling item = getCurrentValue();
        if (item.isMinMaxStatus()) {
            item.setMaximumOrToleranceOrPercentScaled(max);
        } else {
            final double min = item.getMinimumOrNominalScaled() - item.getMaximumOrToleranceOrPercentScaled();
            item.setMinimumOrNominalScaled((max + min) / 2.);
            item.setMaximumOrToleranceOrPercentScaled((max - min) / 2.);
        }
        device.setting(item);
    }

    /**
     * In min/max form the write keeps the tolerance: minimum 2 and maximum 10 give tolerance 4,
     * and writing nominal 7 stores 3 and 11.
     */
    private void set_NOM(final DAQData.Reply value) throws Exception {
        final double nom = toDouble(value);
        final AnalogAlarmScaling item = getCurrentValue();
        if (! item.isMinMaxStatus()) {
            item.setMinimumOrNominalScaled(nom);
        } else {
            final double tol = (item.getMaximumOrToleranceOrPercentScaled() - item.getMinimumOrNominalScaled()) / 2.;
            item.setMinimumOrNominalScaled(nom - tol);
            item.setMaximumOrToleranceOrPercentScaled(nom + tol);
        }
        device.setting(item);
    }

    /**
     * In min/max form the write keeps the nominal: minimum 2 and maximum 10 give nominal 6, and
     * writing tolerance 1 stores 5 and 7.
     */
    private void set_TOL(final DAQData.Reply value) throws Exception {
        final double tol = toDouble(value);
        final AnalogAlarmScaling item = getCurrentValue();
        if (! item.isMinMaxStatus()) {
            item.setMaximumOrToleranceOrPercentScaled(tol);
        } else {
            final double nom = (item.getMaximumOrToleranceOrPercentScaled() + item.getMinimumOrNominalScaled()) / 2.;
            item.setMinimumOrNominalScaled(nom - tol);
            item.setMaximumOrToleranceOrPercentScaled(nom + tol);
        }
        device.setting(item);
    }

    private AnalogAlarmScaling getCurrentValue() throws Exception {
        // Reading the volatile field once means a null written by the callback between the check
        // and the return cannot slip through.
        final AnalogAlarmScaling deviceItem = currentValue;
        if (deviceItem == null) {
            throw new Exception("Invalid current value");
        }
        return deviceItem;
    }

    /**
     * Any nonzero status drops the cache, so writes fail with "Invalid current value" until a good
     * reading arrives.
     */
    @Override
    public void analogAlarm(final WhatDaq whatDaq, final int taskHandle, final int status,
                            final Date timestamp, final CollectionContext context, final Object item) {
        if (status == 0) {
            currentValue = (AnalogAlarmScaling) item;
        } else {
            currentValue = null;
        }
    }
}
