/*
 * Adapts the acquisition callback interfaces into one listener, so implementers override only the
 * hooks they need, since each method declared here has a default body. Each callback default
 * unpacks its arguments and calls a handle hook, and each hook is empty by default. Unlike
 * MIWIRSDaqJobCallback, the data callbacks split status three ways: 0 delivers the value, a
 * negative status goes to handleDaqJobError and a positive one to handleDaqJobStatus. The rate
 * argument is passed on as the hook's accessor.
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
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;

public interface MIWIRSDaqJobListener extends ReadingCallback,
        SettingCallback,
        AnalogAlarmCallback,
        DigitalAlarmCallback,
        DaqJobTroubles,
        DaqJobCompletion,
        RawDataDispositionInterface {
    /**
     * An implementer that overrides connectionLost directly skips handleDaqJobConnectionLost
     * unless it calls the hook itself.
     */
    @Override
    default void connectionLost(DaqJob job) {
        handleDaqJobConnectionLost(job);
    }

    default void handleDaqJobConnectionLost(DaqJob job) {
    }

    @Override
    default void connectionReestabilished(DaqJob job) {
        handleDaqJobConnectionReestablished(job);
    }

    default void handleDaqJobConnectionReestablished(DaqJob job) {
    }

    @Override
    default void restartSucceeded(DaqJob job) {
        handleDaqJobRestarted(job);
    }

    default void handleDaqJobRestarted(DaqJob job) {
    }

    /**
     * Drops the job and passes only the Throwable, unlike the other trouble hooks, which receive
     * the job.
     */
    @Override
    default void restartFailed(DaqJob job, Throwable e) {
        handleDaqJobRestartFailed(e);
    }

    default void handleDaqJobRestartFailed(Throwable e) {
    }

    /**
     * The double parameter named timestamp is forwarded as the hook's timestamp. Units are fetched
     * by calling getUnitsString with "NA" as the argument.
     */
    @Override
    default void reading(WhatDaq what, int rate, int status, Date bpmTime, CollectionContext values, double timestamp) {
        if (status == 0) {
            handleDaqJobReading(what, bpmTime, timestamp, what.getUnitsString("NA"), rate);
        } else if (status < 0) {
            handleDaqJobError(what, status);
        } else {
            handleDaqJobStatus(what, status);
        }
    }

    /**
     * Called for any positive status from the five data callbacks. It is empty by default, so such
     * statuses are ignored unless this is overridden.
     */
    default void handleDaqJobStatus(WhatDaq what, int status) {
    }

    default void handleDaqJobError(WhatDaq what, int status) {
    }

    /**
     * Accessor receives the callback's rate argument unchanged.
     */
    default void handleDaqJobReading(WhatDaq what, Date bpmTime, double timestamp, String units, int accessor) {
    }

    @Override
    default void setting(WhatDaq what, int rate, int status, Date bpmTime, CollectionContext values, double timestamp) {
        if (status == 0) {
            handleDaqJobSetting(what, bpmTime, timestamp, what.getUnitsString("NA"), rate);
        } else if (status < 0) {
            handleDaqJobError(what, status);
        } else {
            handleDaqJobStatus(what, status);
        }
    }

    default void handleDaqJobSetting(WhatDaq what, Date bpmTime, double timestamp, String units, int accessor) {
    }

    @Override
    default void digitalAlarm(WhatDaq what, int rate, int status, Date bpmTime, CollectionContext values, Object timestamp) {
        if (status == 0) {
            // The Object named timestamp is cast only when status is 0; a value of another type
            // then throws ClassCastException, and non-zero statuses never cast.
            handleDaqJobDigitalAlarm(what, bpmTime, (DigitalAlarmScaling) timestamp, rate);
        } else if (status < 0) {
            handleDaqJobError(what, status);
        } else {
            handleDaqJobStatus(what, status);
        }
    }

    default void handleDaqJobDigitalAlarm(WhatDaq what, Date bpmTime, DigitalAlarmScaling timestamp, int accessor) {
    }

    @Override
    default void analogAlarm(WhatDaq what, int rate, int status, Date bpmTime, CollectionContext values, Object timestamp) {
        if (status == 0) {
            handleDaqJobAnalogAlarm(what, bpmTime, (AnalogAlarmScaling) timestamp, rate);
        } else if (status < 0) {
            handleDaqJobError(what, status);
        } else {
            handleDaqJobStatus(what, status);
        }
    }

    default void handleDaqJobAnalogAlarm(WhatDaq what, Date bpmTime, AnalogAlarmScaling timestamp, int accessor) {
    }

    /**
     * Unlike MIWIRSDaqJobCallback, both the job and the int are passed to the hook.
     */
    @Override
    default void jobCompleted(DaqJob daqJob, int rate) {
        handleDaqJobCompleted(daqJob, rate);
    }

    default void handleDaqJobCompleted(DaqJob daqJob, int rate) {
    }

    /**
     * bufferSize, flush and the collection context are not passed on; the hook gets the item,
     * time, byte array and rate.
     */
    @Override
    default void RawDataUpdate(WhatDaq what, int rate, int status, int bufferSize, byte[] data, Date bpmTime, CollectionContext values, boolean flush) {
        if (status == 0) {
            handleDaqJobRawData(what, bpmTime, data, rate);
        } else if (status < 0) {
            handleDaqJobError(what, status);
        } else {
            handleDaqJobStatus(what, status);
        }
    }

    default void handleDaqJobRawData(WhatDaq what, Date bpmTime, byte[] timestamp, int accessor) {
    }
}
