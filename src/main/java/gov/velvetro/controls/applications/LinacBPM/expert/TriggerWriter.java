/*
 * Declares the callback SyncDialog calls to send trigger settings; it returns the recipient count
 * that SyncDialog shows.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.BCDDate;

public interface TriggerWriter {

    public int setupSDAQWTrigger(String modeString, Object wakeUpEvent, Object triggerEvent, Object count, BCDDate triggerTime, Number waitTime);
}
