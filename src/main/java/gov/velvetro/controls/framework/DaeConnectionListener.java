package gov.velvetro.controls.framework;

import java.util.EventListener;

/**
 * DAE state information distributes through this listener interface.
 */
public interface DaeConnectionListener extends EventListener {

  /**
   * DAE status changed.
   * @param oldStatus  Previous status.
   * @param newStatus  Current status.
   */
  void daeStatusChange(short oldStatus, short newStatus);

  /**
   * Settings are locked or unlocked.
   * @param isLocked  True if settings are locked and cannot be changed.
   */
  void settingsLockChange(boolean isLocked);

  /**
   * Some exception related to the DAE happened.
   * @param exception  An exception.
   */
  void daeException(Exception exception);
}
