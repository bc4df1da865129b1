package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.daq.acquire.DaqUser;

/**
 * The DaqUser of one DMQ client, shared by the DPM reading and setting jobs that client opens.
 * Each job raises the use count once it has started and lowers it once when disposed, so a count
 * of zero means no job of the client is alive.
 */
class SmartDaqUser {

    private final DaqUser user;
    private int useCount;

    SmartDaqUser(DaqUser user) {
        this.user = user;
    }

    DaqUser getUser() {
        return user;
    }

    synchronized int getUseCount() {
        return useCount;
    }

    synchronized void incrementUseCount() {
        useCount++;
    }

    /**
     * Never goes below zero, so an extra call does not hide a later increment.
     */
    synchronized void decrementUseCount() {
        if (useCount > 0) {
            useCount--;
        }
    }
}
