/*
 * MITUNEDaqJobCallback relays data-acquisition job callbacks for one named device to its
 * registered MITUNEDaqJobListener objects. Reading and setting callbacks build a new event from
 * the stored template, give it the callback date, and route by status. Status 0 goes to the value
 * handler. A positive error number from AcnetError goes to the status handler, and anything else
 * goes to the error handler. The connection and restart callbacks are forwarded without data,
 * except that a failed restart passes its exception. Listeners are called in registration order.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.ArrayList;
import java.util.Date;

public class MITUNEDaqJobCallback implements ReadingCallback, SettingCallback, DaqJobTroubles {

    @SuppressWarnings("unused")
    private Integer                 index;
    private String                  deviceName;
    /**
     * This is the template for the events passed to listeners. Each reading or setting builds a
     * new MITUNEEvent from it rather than changing it.
     */
    private MITUNEEvent             event;
    /**
     * This is a plain ArrayList, so a listener added twice is called twice. Adding or removing
     * listeners from inside a handler on the same thread would throw
     * ConcurrentModificationException.
     */
    private ArrayList<MITUNEDaqJobListener> listeners = new ArrayList<MITUNEDaqJobListener>();     
    
    public void addListener(MITUNEDaqJobListener listner) {
        listeners.add(listner);
    }

    public void removeListener(MITUNEDaqJobListener listner) {
        // Only the first matching registration is removed.
        listeners.remove(listner);
    }
    
    public MITUNEDaqJobCallback(String deviceName, MITUNEEvent event) {
        this.deviceName = deviceName;
        this.event = event;
    }
    
    public void connectionLost(DaqJob daqJob) {
        for (MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobConnectionLost();
        }
    }

    public void connectionReestabilished(DaqJob daqJob) {
        for (MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobConnectionReestablished();
        }
    }

    public void restartSucceeded(DaqJob daqJob) {
        for (MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobRestarted();
        }
    }

    public void restartFailed(DaqJob daqJob, Throwable lastException) {
        for (MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobRestartFailed(lastException);
        }
    }

    public void reading(WhatDaq whatDaq, int status , int number, Date date, CollectionContext context, double value) {
        MITUNEEvent fjEvent = new MITUNEEvent(event);
        // The callback date is set on the new event, and the same date is also passed separately
        // to the value handler.
        fjEvent.setDate(date);
        if (status == 0) {
            for (MITUNEDaqJobListener listener : listeners) {
                // The double value is boxed to Double for the listener, and "NA" is passed as the
                // argument to getUnitsString.
                listener.handleDaqJobReading(deviceName, date, fjEvent, value, whatDaq.getUnitsString("NA") );
            }
        } else {
            // Nonzero statuses split on the error number: above zero goes to the status handler,
            // while zero or below goes to the error handler.
            if ( AcnetError.getErrorNumber(status) > 0 ) {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobStatus(deviceName, fjEvent, status);
                }
            }
            else {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobError(deviceName, fjEvent, status);
                }
            }
            
        }
    }
    
    @Override
    public void setting(WhatDaq whatDaq, int status, int number, Date date, CollectionContext context, double value) {
        MITUNEEvent fjEvent = new MITUNEEvent(event);
        fjEvent.setDate(date);
        if (status == 0) {
            for (MITUNEDaqJobListener listener : listeners) {
                listener.handleDaqJobSetting(deviceName, date, fjEvent, value, whatDaq.getUnitsString("NA") );
            }
        } else {
            if ( AcnetError.getErrorNumber(status) > 0 ) {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobStatus(deviceName, fjEvent, status);
                }
            }
            else {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobError(deviceName, fjEvent, status);
                }
            }
        }
    }

    /**
     * No value or event is carried here, so listeners get the overloads that take only the device
     * name and the date or status.
     */
    public void settingComplete(WhatDaq whatDaq, int status, int number, Date date, CollectionContext context) {
        if (status == 0) {
            for (MITUNEDaqJobListener listener : listeners) {
                listener.handleDaqJobSettingComplete(deviceName, date );
            }
        } else {
            if ( AcnetError.getErrorNumber(status) > 0 ) {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobStatus(deviceName, status);
                }
            }
            else {
                for (MITUNEDaqJobListener listener : listeners) {
                    listener.handleDaqJobError(deviceName, status);
                }
            }
            
        }
    }
    
}
