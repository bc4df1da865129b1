/*
 * Subscribes a reading job to the servant of each of its requests and schedules the periodic ones
 * on the shared executor; dispose undoes both.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.impl.AbstractJob;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class SimulatedReadingJob extends AbstractJob implements ReadingJob {
    
    public SimulatedReadingJob(Set<String> requests, ScheduledExecutorService exec, CacheHolder cacheHolder) throws JobException {
        super(requests);
        sReq = requests.toString();
        final ServantFactory sFactory = new ServantFactory(cacheHolder);
        // Every servant is created before any is registered or scheduled, so a JobException from
        // one bad request leaves no subscription or task behind.
        for(String r : requests)
            servants.add(sFactory.createServant(r));
        for(Servant s : servants) {
            s.register(this);
            if(s instanceof Periodic) {
                final int period = ((Periodic)s).getPeriod();
                // The first run comes one period after creation, then every period milliseconds; a
                // period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
                tasks.add(exec.scheduleAtFixedRate((Periodic)s, period, period, TimeUnit.MILLISECONDS));
            }
        }
        log.info("Created " + this);
    }
    
    @Override
    public synchronized void dispose() {
        if(isDisposed())
            return;
        super.dispose();
        // Cancelling with interruption stops further samples; unregistering keeps shared caches
        // from calling a disposed job.
        for(Future f : tasks)
            f.cancel(true);
        tasks.clear();
        for(Servant s : servants)
            s.unregister(this);
        servants.clear();
        log.info("Disposed " + this);
    }

    @Override
    public String toString() {
        return "SimulatedReadingJob[request=" + sReq + "]";
    }

    private static final Logger log = Logger.getLogger(SimulatedReadingJob.class.getName());
    /**
     * A Cache reached through two request strings is one object, so the set holds and unregisters
     * it once.
     */
    private final Set<Servant> servants = new HashSet<Servant>();
    private final Set<Future> tasks = new HashSet<Future>();
    private final String sReq;
}
