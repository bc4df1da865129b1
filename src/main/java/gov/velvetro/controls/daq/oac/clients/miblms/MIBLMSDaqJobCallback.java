/*
 * Adapts DAQ job callbacks to five separate listener lists for readings, settings, alarms, logger
 * plots and control events. Each callback checks its error code. Zero sends the data to the
 * matching listeners, and nonzero sends handleDaqJobError to the control listeners. The event,
 * index and size set at construction go out with every reading, setting and alarm, which lets
 * listeners tell apart several callbacks sharing one listener. Listener notification runs on the
 * thread that delivers the callback, in registration order.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class MIBLMSDaqJobCallback implements ReadingCallback,
                                             SettingCallback,
                                             AnalogAlarmCallback,
                                             DigitalAlarmCallback,
                                             PlotCallback,
                                             DaqJobTroubles,
                                             DaqJobCompletion {

    /**
     * Plain ArrayLists: registering a listener twice means it is called twice, and remove drops
     * only one copy. A listener must not add or remove on the same list during dispatch, since the
     * for-each iterator would throw ConcurrentModificationException.
     */
    private ArrayList<MIBLMSDaqJobReadingListener> readingListeners = new ArrayList<MIBLMSDaqJobReadingListener>();
    private ArrayList<MIBLMSDaqJobSettingListener> settingListeners = new ArrayList<MIBLMSDaqJobSettingListener>();
    private ArrayList<MIBLMSDaqJobAlarmListener> alarmListeners = new ArrayList<MIBLMSDaqJobAlarmListener>();
    private ArrayList<MIBLMSDaqJobControlListener> controlListeners = new ArrayList<MIBLMSDaqJobControlListener>();
    private ArrayList<MIBLMSDaqJobDataLoggerListener> dataLoggerListeners = new ArrayList<MIBLMSDaqJobDataLoggerListener>();

    /**
     * Set only by the four-argument constructor and never changed, so the no-argument constructor
     * leaves these null for every notification.
     */
    private DataEvent event;
    private String name;
    private Integer index;
    private Integer size;

    public void addReadingListener(MIBLMSDaqJobReadingListener l) { readingListeners.add(l); }
    public void removeReadingListener(MIBLMSDaqJobReadingListener l) { readingListeners.remove(l); }
    public void addSettingListener(MIBLMSDaqJobSettingListener l) { settingListeners.add(l); }
    public void removeSettingListener(MIBLMSDaqJobSettingListener l) { settingListeners.remove(l); }
    public void addAlarmListener(MIBLMSDaqJobAlarmListener l) { alarmListeners.add(l); }
    public void removeAlarmListener(MIBLMSDaqJobAlarmListener l) { alarmListeners.remove(l); }
    public void addControlListener(MIBLMSDaqJobControlListener l) { controlListeners.add(l); }
    public void removeControlListener(MIBLMSDaqJobControlListener l) { controlListeners.remove(l); }
    public void addDataLoggerListener(MIBLMSDaqJobDataLoggerListener l) { dataLoggerListeners.add(l); }
    public void removeDataLoggerListener(MIBLMSDaqJobDataLoggerListener l) { dataLoggerListeners.remove(l); }

    public MIBLMSDaqJobCallback() {
    }

    public MIBLMSDaqJobCallback(String name, DataEvent event,
                                Integer index, Integer size) {
        this.name = name;
        this.event = event;
        this.index = index;
        this.size = size;
    }

    /**
     * Connection, restart and completion events have no error check and always go to every control
     * listener.
     */
    public void connectionLost(DaqJob source) {
        for(MIBLMSDaqJobControlListener l : controlListeners)
            l.handleDaqJobConnectionLost();
    }

    public void connectionReestabilished(DaqJob source) {
        for(MIBLMSDaqJobControlListener l : controlListeners)
            l.handleDaqJobConnectionReestablished();
    }

    public void restartSucceeded(DaqJob source) {
        for(MIBLMSDaqJobControlListener l : controlListeners)
            l.handleDaqJobRestarted();
    }

    public void restartFailed(DaqJob source, final Throwable error) {
        for(MIBLMSDaqJobControlListener l : controlListeners)
            l.handleDaqJobRestartFailed(error);
    }

    /**
     * When error is zero, the sample is boxed to a Double and the units text comes from
     * getUnitsString("NA"). When error is nonzero, only the error code goes to control listeners;
     * status and sample are dropped.
     */
    public void reading(WhatDaq source, int status, int error, Date timestamp,
                        CollectionContext acnetCollector, double sample) {
        if(error == 0)
            for(MIBLMSDaqJobReadingListener l : readingListeners)
                l.handleDaqJobReading(source, timestamp, event, sample,
                                      source.getUnitsString("NA"),
                                      index, size);
        else
            for(MIBLMSDaqJobControlListener l : controlListeners)
                l.handleDaqJobError(source, error);
    }

    public void setting(WhatDaq source, int status, int error, Date timestamp,
                        CollectionContext acnetCollector, double sample) {
        if(error == 0)
            for(MIBLMSDaqJobSettingListener l : settingListeners)
                l.handleDaqJobSetting(source, timestamp, event, sample,
                                      source.getUnitsString("NA"),
                                      index, size);
        else
            for(MIBLMSDaqJobControlListener l : controlListeners)
                l.handleDaqJobError(source, error);
    }

    /**
     * A nonzero error goes to control listeners instead.
     */
    public void digitalAlarm(WhatDaq source, int status, int error, Date timestamp,
                             CollectionContext acnetCollector, Object alarm) {
        // The alarm object is cast to DigitalAlarmScaling; any other type throws
        // ClassCastException here.
        if(error == 0)
            for(MIBLMSDaqJobAlarmListener l : alarmListeners)
                l.handleDaqJobDigitalAlarm(source, timestamp, event,
                                           (DigitalAlarmScaling) alarm,
                                           index, size);
        else
            for(MIBLMSDaqJobControlListener l : controlListeners)
                l.handleDaqJobError(source, error);
    }

    public void analogAlarm(WhatDaq source, int status, int error, Date timestamp,
                            CollectionContext acnetCollector, Object alarm) {
        // The alarm object is cast to AnalogAlarmScaling; any other type throws ClassCastException
        // here.
        if(error == 0)
            for(MIBLMSDaqJobAlarmListener l : alarmListeners)
                l.handleDaqJobAnalogAlarm(source, timestamp, event,
                                          (AnalogAlarmScaling) alarm,
                                          index, size);
        else
            for(MIBLMSDaqJobControlListener l : controlListeners)
                l.handleDaqJobError(source, error);
    }

    /**
     * The error argument is ignored; listeners are told of completion whatever it holds.
     */
    public void jobCompleted(DaqJob source, int error) {
        for(MIBLMSDaqJobControlListener l : controlListeners)
            l.handleDaqJobCompleted();
    }

    public void plotData(Object source, Date timestamp,
                         CollectionContext acnetCollector,
                         int error, int cycle,
                         long[] times, short[] states,
                         double[] values) {
        // The key array and value array stay aligned because both come from the same TreeMap in
        // ascending date order.
        if(error == 0) {
            // times arrive in microseconds; sort the points by date
            TreeMap<Date, Double> array = new TreeMap<Date, Double>();
            // Dividing by 1000 turns microseconds into Date milliseconds and drops the remainder.
            // For example, 1500999 becomes 1500. Points in the same millisecond share a key, so
            // the later value replaces the earlier one. The loop runs over times.length, so values
            // must be at least that long. Null arrays leave the map empty, and listeners then get
            // empty arrays.
            if(times != null && values != null)
                for(int i = 0; i < times.length; i++)
                    array.put(new Date(times[i] / 1000), values[i]);
            // source is cast to DataLoggerPlotRequest, so any other source type throws
            // ClassCastException once a logger listener is registered.
            for(MIBLMSDaqJobDataLoggerListener l : dataLoggerListeners)
                l.handleDaqJobLoggerData((DataLoggerPlotRequest) source,
                                         array.keySet().toArray(new Date[array.size()]),
                                         array.values().toArray(new Double[array.size()]));
            array.clear();
        } else
            for(MIBLMSDaqJobControlListener l : controlListeners)
                l.handleDaqJobError(source instanceof WhatDaq ? (WhatDaq) source : null, error);
    }
}
