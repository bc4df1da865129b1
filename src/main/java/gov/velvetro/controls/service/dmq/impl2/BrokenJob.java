package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;

import java.util.Set;

/**
 * Broken job.
 */
abstract class BrokenJob extends AbstractJob {

    private final JobException reason;

    /**
     * The superclass checks dataRequest first; reason must not be null because toString reads its
     * message.
     */
    BrokenJob(Set<String> dataRequest, JobException reason) {
        super(dataRequest);
        if (reason == null) {
            throw new NullPointerException();
        }
        this.reason = reason;
    }

    /**
     * Gets the reason for the job to be broken.
     *
     * @return Reason reason for job to be broken
     */
    public JobException getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[reason=" + reason.getMessage() + "]";
    }
}
