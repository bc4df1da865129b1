package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Set;

/**
 * Broken setting job.
 */
class BrokenSettingJob extends BrokenJob implements SettingJob {

    BrokenSettingJob(Set<String> dataRequest, JobException reason) {
        super(dataRequest, reason);
    }

    /**
     * Always returns true. Any errors in setting or error conditions are signaled by
     * exceptions thrown when calling {@link #setData}.
     *
     * @return Always true
     */
    @Override
    public boolean isSettingEnabled() {
        // Returns true so callers go on to setData, where the broken reason is reported.
        return true;
    }

    /**
     * Always throws exception describing the reason for the job to be broken
     * initially.
     *
     * @param dataChannel Data channel name
     * @param reply Data reply
     * @throws JobException Thrown with the reason why the job is broken
     * initially
     */
    public void setData(String dataChannel, DAQData.Reply reply) throws JobException {
        // The same exception instance is thrown on every call, whatever the arguments.
        throw getReason();
    }
}
