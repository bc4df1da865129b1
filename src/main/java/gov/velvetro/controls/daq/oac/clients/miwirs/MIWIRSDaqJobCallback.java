/*
 * Fans out one acquisition job's callbacks to five lists of listeners, one list per listener kind.
 * For readings, settings, alarms and raw data, status 0 sends the value to the matching data
 * listeners, and any other status goes to every control listener's handleDaqJobError instead.
 * Connection, restart and completion events go only to control listeners. Listeners in a list are
 * called in the order they were added.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.ArrayList;
import java.util.Date;

/**
 * @summary Forwards acquired data and job events to the registered listeners,
 * tagged with the event, index and size given at construction.
 */
public class MIWIRSDaqJobCallback
        implements ReadingCallback,
        SettingCallback,
        AnalogAlarmCallback,
        DigitalAlarmCallback,
        DaqJobTroubles,
        DaqJobCompletion,
        RawDataDispositionInterface {
    /**
     * This is a plain list rather than a set, so a listener added twice runs twice per reading.
     * Adding or removing a reading listener from inside handleDaqJobReading changes this list
     * during its for-each loop, which can make ArrayList throw ConcurrentModificationException.
     */
    private ArrayList<MIWIRSDaqJobReadingListener> readingListeners = new ArrayList<>();

    public void addReadingListener(final MIWIRSDaqJobReadingListener listener) {
        this.readingListeners.add(listener);
    }

    /**
     * Removes only the first equal entry, so a listener added twice stays registered once;
     * removing one that was never added leaves the list unchanged.
     */
    public void removeReadingListener(final MIWIRSDaqJobReadingListener listener) {
        this.readingListeners.remove(listener);
    }

    private ArrayList<MIWIRSDaqJobSettingListener> settingListeners = new ArrayList<>();

    public void addSettingListener(final MIWIRSDaqJobSettingListener listener) {
        this.settingListeners.add(listener);
    }

    public void removeSettingListener(final MIWIRSDaqJobSettingListener listener) {
        this.settingListeners.remove(listener);
    }

    private ArrayList<MIWIRSDaqJobAlarmListener> alarmListeners = new ArrayList<>();

    public void addAlarmListener(final MIWIRSDaqJobAlarmListener listener) {
        this.alarmListeners.add(listener);
    }

    public void removeAlarmListener(final MIWIRSDaqJobAlarmListener listener) {
        this.alarmListeners.remove(listener);
    }

    private ArrayList<MIWIRSDaqJobControlListener> controlListeners = new ArrayList<>();

    public void addControlListener(final MIWIRSDaqJobControlListener listener) {
        this.controlListeners.add(listener);
    }

    public void removeControlListener(final MIWIRSDaqJobControlListener listener) {
        this.controlListeners.remove(listener);
    }

    private ArrayList<MIWIRSDaqJobRawDataListener> rawDataListeners = new ArrayList<>();

    public void addRawDataListener(final MIWIRSDaqJobRawDataListener listener) {
        this.rawDataListeners.add(listener);
    }

    public void removeRawDataListener(final MIWIRSDaqJobRawDataListener listener) {
        this.rawDataListeners.remove(listener);
    }

    /**
     * Passed unchanged into every data-listener call. The no-argument constructor leaves all three
     * null, so listeners then receive null for event, index and size.
     */
    private DataEvent event;
    private Integer index;
    private Integer size;

    public MIWIRSDaqJobCallback() {
    }

    public MIWIRSDaqJobCallback(final DataEvent event, final Integer index, final Integer size) {
        this.event = event;
        this.index = index;
        this.size = size;
    }

    /**
     * The job argument is not passed on; control listeners learn only that the connection dropped.
     */
    @Override
    public void connectionLost(final DaqJob daqJob) {
        for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
            callback.handleDaqJobConnectionLost();
        }
    }

    @Override
    public void connectionReestabilished(final DaqJob daqJob) {
        for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
            callback.handleDaqJobConnectionReestablished();
        }
    }

    @Override
    public void restartSucceeded(final DaqJob daqJob) {
        for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
            callback.handleDaqJobRestarted();
        }
    }

    /**
     * Only the Throwable is forwarded. If one listener throws, the exception leaves the loop and
     * later listeners are not called.
     */
    @Override
    public void restartFailed(final DaqJob daqJob, final Throwable e) {
        for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
            callback.handleDaqJobRestartFailed(e);
        }
    }

    /**
     * The int i and the collection context are not forwarded. The double value becomes the
     * listener's Double through autoboxing.
     */
    @Override
    public void reading(final WhatDaq whatDaq, final int i, final int status, final Date bpmTime, final CollectionContext values, final double value) {
        // Any non-zero status counts as an error here: status 3 and status -3 both reach
        // handleDaqJobError, and no reading listener sees that sample.
        if (status == 0) {
            for (final MIWIRSDaqJobReadingListener callback : this.readingListeners) {
                // Units are looked up again for each listener by calling whatDaq.getUnitsString
                // with "NA" as the argument.
                callback.handleDaqJobReading(whatDaq, bpmTime, this.event, value, whatDaq.getUnitsString("NA"), this.index, this.size);
            }
        } else {
            for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
                callback.handleDaqJobError(whatDaq, status);
            }
        }
    }

    /**
     * Routes the same way as reading, but successful values go to setting listeners.
     */
    @Override
    public void setting(final WhatDaq whatDaq, final int i, final int status, final Date bpmTime, final CollectionContext collectionContext, final double value) {
        if (status == 0) {
            for (final MIWIRSDaqJobSettingListener callback : this.settingListeners) {
                callback.handleDaqJobSetting(whatDaq, bpmTime, this.event, value, whatDaq.getUnitsString("NA"), this.index, this.size);
            }
        } else {
            for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
                callback.handleDaqJobError(whatDaq, status);
            }
        }
    }

    /**
     * The cast to DigitalAlarmScaling happens inside the loop. With no alarm listeners nothing is
     * cast, and a value of another type throws ClassCastException at the first listener.
     */
    @Override
    public void digitalAlarm(final WhatDaq whatDaq, final int i, final int status, final Date bpmTime, final CollectionContext collectionContext, final Object values) {
        if (status == 0) {
            for (final MIWIRSDaqJobAlarmListener callback : this.alarmListeners) {
                callback.handleDaqJobDigitalAlarm(whatDaq, bpmTime, this.event, (DigitalAlarmScaling) values, this.index, this.size);
            }
        } else {
            for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
                callback.handleDaqJobError(whatDaq, status);
            }
        }
    }

    /**
     * Mirrors digitalAlarm, but casts to AnalogAlarmScaling.
     */
    @Override
    public void analogAlarm(final WhatDaq whatDaq, final int i, final int status, final Date bpmTime, final CollectionContext collectionContext, final Object values) {
        if (status == 0) {
            for (final MIWIRSDaqJobAlarmListener callback : this.alarmListeners) {
                callback.handleDaqJobAnalogAlarm(whatDaq, bpmTime, this.event, (AnalogAlarmScaling) values, this.index, this.size);
            }
        } else {
            for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
                callback.handleDaqJobError(whatDaq, status);
            }
        }
    }

    /**
     * Neither the job nor the int i reaches listeners; each control listener only hears that the
     * job completed.
     */
    @Override
    public void jobCompleted(final DaqJob daqJob, final int i) {
        for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
            callback.handleDaqJobCompleted();
        }
    }

    /**
     * bufferSize, flush, the collection context and the stored index and size are not forwarded.
     * Listeners get only the item, time, stored event and byte array.
     */
    @Override
    public void RawDataUpdate(final WhatDaq whatDaq, final int i, final int status, final int bufferSize, final byte[] data, final Date bpmTime, final CollectionContext collectionContext, final boolean flush) {
        if (status == 0) {
            for (final MIWIRSDaqJobRawDataListener callback : this.rawDataListeners) {
                callback.handleDaqJobRawData(whatDaq, bpmTime, this.event, data);
            }
        } else {
            for (final MIWIRSDaqJobControlListener callback : this.controlListeners) {
                callback.handleDaqJobError(whatDaq, status);
            }
        }
    }
}
