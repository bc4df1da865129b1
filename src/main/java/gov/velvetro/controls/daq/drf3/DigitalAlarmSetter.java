/*
 * Writes one digital alarm attribute back to a device by read-modify-write. As a
 * DigitalAlarmCallback, digitalAlarm caches the latest successful reading in currentValue. setData
 * converts the reply to a boolean or integer, changes that one attribute on the cached scaling,
 * and sends the whole scaling through device.setting. A successful reading must arrive before
 * setData, or it throws. Only NOM, MASK, ALARM_ENABLE and ABORT_INHIBIT can be set; any other
 * field throws IllegalArgumentException.
 */
package gov.velvetro.controls.daq.drf3;

import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Date;

class DigitalAlarmSetter extends AbstractSetter implements DigitalAlarmCallback {

    /**
     * This is null until the first status-0 reading and after any error reading. It is volatile so
     * that a thread calling setData sees the reference most recently stored by digitalAlarm.
     */
    private volatile DigitalAlarmScaling currentValue = null;

    DigitalAlarmSetter(AcceleratorDevice device, Field field) {
        super(device,field);
    }

    public void setData(DAQData.Reply data) throws Exception {

        switch(field) {

            case NOM:
                set_NOM(data);
                break;

            case MASK:
                set_MASK(data);
                break;

            case ALARM_ENABLE:
                set_ALARM_ENABLE(data);
                break;

            case ABORT_INHIBIT:
                set_ABORT_INHIBIT(data);
                break;

            default:
                throw new IllegalArgumentException("Unsupported field: " +field);
        }
    }

    private void set_ALARM_ENABLE(DAQData.Reply data) throws Exception {

        boolean         value           = toBoolean(data);
        DigitalAlarmScaling scaling         = getCurrentValue();

        // The cached scaling object itself is changed, so a later set made before a fresh reading
        // also carries this change.
        scaling.setActiveStatus(value);
        device.setting(scaling);
    }

    private void set_ABORT_INHIBIT(DAQData.Reply data) throws Exception {

        boolean         value           = toBoolean(data);
        DigitalAlarmScaling scaling         = getCurrentValue();

        scaling.setAbortInhibitStatus(value);
        device.setting(scaling);
    }

    private void set_NOM(DAQData.Reply data) throws Exception {

        int             value = toInteger(data);
        DigitalAlarmScaling scaling = getCurrentValue();

        scaling.setNominalRaw(value);
        device.setting(scaling);
    }

    private void set_MASK(DAQData.Reply data) throws Exception {

        int             value = toInteger(data);
        DigitalAlarmScaling scaling = getCurrentValue();

        scaling.setMaskRaw(value);
        device.setting(scaling);
    }

    /**
     * The field is copied to a local so that the null check and the return use the same reference
     * even if digitalAlarm replaces it meanwhile.
     */
    private DigitalAlarmScaling getCurrentValue() throws Exception {

        DigitalAlarmScaling value = currentValue;

        if(value == null)
            throw new Exception("Invalid current value");

        return value;
    }

    public void digitalAlarm(WhatDaq what, int index,
                          int status, Date timestamp, CollectionContext collectionContext,
                          Object value) {

        // An error reading clears the cache, so setData fails instead of writing back values from
        // an older reading.
        if(status == 0)
            currentValue = (DigitalAlarmScaling)value;
        else
            currentValue = null;
    }

}
