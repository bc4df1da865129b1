package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.util.Marshaller;

import java.util.Set;

/**
 * Broken reading job.
 */
class BrokenReadingJob extends BrokenJob implements ReadingJob {

    BrokenReadingJob(Set<String> dataRequest, JobException reason) {
        super(dataRequest, reason);
    }

    /**
     * Adds a data callback and then notify it of the broken job.
     *
     * @param callback Data callback
     */
    @Override
    public void addDataCallback(DataCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        // The callback is not stored; it is notified once, right away on the caller's thread, with
        // a null channel. Its exceptions reach the caller.
        callback.dataChanged(null, Marshaller.toReply(getReason()));
    }
}
