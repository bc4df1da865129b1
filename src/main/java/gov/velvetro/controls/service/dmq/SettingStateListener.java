/*
 * Listener given the setting-enabled flag; registered through DaqClient and DaqClient2.
 */
package gov.velvetro.controls.service.dmq;

public interface SettingStateListener
{
    void settingStateChanged(boolean enabled);
}
