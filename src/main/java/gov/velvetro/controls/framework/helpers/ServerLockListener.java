/*
 * Routes lock-state notifications from two listener interfaces to the wrapped AbstractDaeSupport.
 * Each callback forwards only when the support is the matching subclass; otherwise the event is
 * ignored.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.daq.acquire.ServerLockChangeListenerInterface;
import gov.velvetro.controls.daq.acquire.ServerSettingLockEvent;
import gov.velvetro.controls.service.dmq.SettingStateListener;

public class ServerLockListener implements ServerLockChangeListenerInterface, SettingStateListener {
    private final AbstractDaeSupport daeSupport;

    public ServerLockListener(AbstractDaeSupport daeSupport) {
        this.daeSupport = daeSupport;
    }

    /**
     * Only the event's currentSettingState is passed on.
     */
    public void serverLockChange(ServerSettingLockEvent e) {
        if (daeSupport instanceof DaeSupport) {
            ((DaeSupport)daeSupport).reportLockChange(e.currentSettingState);
        }
    }

    public void settingStateChanged(boolean isLocked) {
        if (daeSupport instanceof DmqSupport) {
            ((DmqSupport)daeSupport).reportLockChange(isLocked);
        }
    }
}
