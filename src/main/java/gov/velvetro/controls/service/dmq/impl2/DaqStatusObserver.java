/*
 * Callback interface that receives each DaqStatus update through update.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DaqStatus;

public interface DaqStatusObserver {
    void update(DaqStatus status);
}
