/*
 * Job extended with setData per request and a setting-enabled check.
 */
package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.service.proto.DAQData;

public interface SettingJob extends Job
{
    void setData(String request, DAQData.Reply data) throws JobException;

    boolean isSettingEnabled();
}
