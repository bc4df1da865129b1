/*
 * A channel that can be given a SettingListener for timed values.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

public interface DaqSettingChannel extends DaqChannel {
  void setSettingListener(SettingListener listener);
}
