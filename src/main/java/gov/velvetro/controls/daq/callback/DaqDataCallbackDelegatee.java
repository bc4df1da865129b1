/*
 * Fans each kind of data callback out to every registered listener that implements the matching
 * interface. addListener files a listener into one list per callback kind using instanceof checks,
 * so an object implementing several interfaces lands in several lists; removeListener undoes this
 * the same way. Each dispatch method copies its list with toArray and calls the listeners from
 * last-added to first. Because of that copy, listeners added or removed during a dispatch only
 * affect later dispatches. The class itself implements all seven interfaces, so one instance can
 * stand wherever a single callback is expected.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class DaqDataCallbackDelegatee implements ReadingCallback, SettingCallback, AnalogAlarmCallback, DigitalAlarmCallback, DigitalStatusCallback,
        ReadingArrayCallback, SettingArrayCallback {
    
    /**
     * One list per callback kind. Vector synchronizes add, remove and toArray, so registration
     * from another thread does not corrupt a copy being taken.
     */
    private List<DaqDataCallback> readingListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> settingListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> analogAlarmListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> digitalAlarmListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> digitalStatusListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> readingArrayListenerList = new Vector<DaqDataCallback>();
    private List<DaqDataCallback> settingArrayListenerList = new Vector<DaqDataCallback>();
    
    /**
     * The checks are independent ifs, not else-ifs, so a listener implementing both
     * ReadingCallback and SettingCallback is added to both lists. Adding the same listener twice
     * stores it twice, and it is then called twice per event. A listener implementing none of the
     * seven interfaces is kept in no list.
     */
    public void addListener(DaqDataCallback listener) {
        if (listener instanceof ReadingCallback) {
            readingListenerList.add(listener);
        }
        if (listener instanceof SettingCallback) {
            settingListenerList.add(listener);
        }
        if (listener instanceof AnalogAlarmCallback) {
            analogAlarmListenerList.add(listener);
        }
        if (listener instanceof DigitalAlarmCallback) {
            digitalAlarmListenerList.add(listener);
        }
        if (listener instanceof DigitalStatusCallback) {
            digitalStatusListenerList.add(listener);
        }
        if (listener instanceof ReadingArrayCallback) {
            readingArrayListenerList.add(listener);
        }
        if (listener instanceof SettingArrayCallback) {
            settingArrayListenerList.add(listener);
        }
    }
    
    /**
     * List.remove drops only the first equal occurrence, so a listener added twice needs two
     * removals to stop receiving calls.
     */
    public void removeListener(DaqDataCallback listener) {
        if (listener instanceof ReadingCallback) {
            readingListenerList.remove(listener);
        }
        if (listener instanceof SettingCallback) {
            settingListenerList.remove(listener);
        }
        if (listener instanceof AnalogAlarmCallback) {
            analogAlarmListenerList.remove(listener);
        }
        if (listener instanceof DigitalAlarmCallback) {
            digitalAlarmListenerList.remove(listener);
        }
        if (listener instanceof DigitalStatusCallback) {
            digitalStatusListenerList.remove(listener);
        }
        if (listener instanceof ReadingArrayCallback) {
            readingArrayListenerList.remove(listener);
        }
        if (listener instanceof SettingArrayCallback) {
            settingArrayListenerList.remove(listener);
        }
    }

    public void reading(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext, 
            double value) {
        // The list is copied first and then walked backwards: with A added before B, B is called
        // before A. The cast cannot fail, because addListener puts only ReadingCallback instances
        // into this list.
        Object[] listeners = readingListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((ReadingCallback)listeners[i]).reading(info, status, commandIndex, timeStamp, collectionContext, value);
        }
    }

    public void setting(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext, 
            double value) {
        // Uses the same copy-then-reverse dispatch as reading, over the setting listeners.
        Object[] listeners = settingListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((SettingCallback)listeners[i]).setting(info, status, commandIndex, timeStamp, collectionContext, value);
        }
    }

    public void analogAlarm(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext,
            Object alarmObject) {
        // alarmObject is passed through to each listener unchanged; its type is not checked here.
        Object[] listeners = analogAlarmListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((AnalogAlarmCallback)listeners[i]).analogAlarm(info, status, commandIndex, timeStamp, collectionContext, alarmObject);
        }
    }

    public void digitalAlarm(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext,
            Object alarmObject) {
        Object[] listeners = digitalAlarmListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((DigitalAlarmCallback)listeners[i]).digitalAlarm(info, status, commandIndex, timeStamp, collectionContext, alarmObject);
        }
    }

    public void digitalStatus(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext,
            Object statusObject) {
        Object[] listeners = digitalStatusListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((DigitalStatusCallback)listeners[i]).digitalStatus(info, status, commandIndex, timeStamp, collectionContext, statusObject);
        }
    }
    
    /**
     * Array readings go only to ReadingArrayCallback listeners, so a listener implementing only
     * ReadingCallback does not receive them. The same values array reference is passed to every
     * listener.
     */
    public void readings(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext, 
            double[] values) {
        Object[] listeners = readingArrayListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((ReadingArrayCallback)listeners[i]).readings(info, status, commandIndex, timeStamp, collectionContext, values);
        }
    }

    public void settings(WhatDaq info, int status,
            int commandIndex, Date timeStamp, CollectionContext collectionContext, 
            double[] values) {
        Object[] listeners = settingArrayListenerList.toArray();
        for (int i = listeners.length-1; i >= 0; i--) {
            ((SettingArrayCallback)listeners[i]).settings(info, status, commandIndex, timeStamp, collectionContext, values);
        }
    }

}
