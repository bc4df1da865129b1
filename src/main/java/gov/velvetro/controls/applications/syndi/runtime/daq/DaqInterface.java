/*
 * A data source that is started with a set of channels, stopped and queried for state, and that
 * notifies listeners when setting permission changes.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

import java.awt.Component;
import java.util.Set;

public interface DaqInterface {
  Component getControlWidget();
  void start(Set<DaqChannel> channels) throws Exception;
  void stop();
  boolean isRunning();
  boolean isSettingEnabled();
  void addSettingStateListener(SettingStateListener listener);
  void removeSettingStateListener(SettingStateListener listener);
}
