/*
 * Reading job that adds only JMX registration and logging to ClientJob, whose receiveData counts
 * each reply and fans it out to callbacks. Registration happens after the base constructor
 * completes, and unregistration happens before the base disposal runs, so the bean is visible only
 * while the job is set up.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements reading job.
 */
public class ClientReadingJob extends ClientJob implements ReadingJob, ClientReadingJobMBean {

    private static final Logger log = Logger.getLogger(ClientReadingJob.class.getName());
    private final JMXSupport jmx = new JMXSupport(this);

    protected ClientReadingJob(Set<String> dataRequest,
                               ScheduledExecutorService exec,
                               JobContext ctx,
                               String id,
                               int recoveryRate) {
        super(dataRequest, exec, ctx, id, recoveryRate);
        jmx.registerMBean();
        log.log(Level.INFO, "Created {0}", toString());
    }

    @Override
    protected void disposeImpl() {
        jmx.unregisterMBean();
        super.disposeImpl();
        log.log(Level.INFO, "Disposed {0}", toString());
    }
}
