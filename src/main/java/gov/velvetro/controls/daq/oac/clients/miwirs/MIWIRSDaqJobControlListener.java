/*
 * Receives job-level events and per-item errors from MIWIRSDaqJobCallback. Errors carry the item
 * and its non-zero status, and the other methods carry no job reference.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.EventListener;

public interface MIWIRSDaqJobControlListener extends EventListener {
    void handleDaqJobError(final WhatDaq what,
            final Integer status);

    void handleDaqJobRestarted();

    void handleDaqJobRestartFailed(Throwable e);

    void handleDaqJobConnectionLost();

    void handleDaqJobConnectionReestablished();

    void handleDaqJobCompleted();
}
