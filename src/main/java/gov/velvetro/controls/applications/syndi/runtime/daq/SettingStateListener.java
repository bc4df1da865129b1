/*
 * Callback told whether settings are now enabled or disabled.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

public interface SettingStateListener {
  void settingStateChanged(boolean isSettingEnabled);
}
