/*
 * Lets a client write replies into shared caches, which forward each value to reading jobs
 * subscribed to them. Every request must resolve to a Cache, otherwise construction fails. The job
 * does not subscribe to its caches; it only writes to them.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.service.dmq.impl.SettingManager;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public class SimulatedSettingJob extends AbstractJob implements SettingJob {

    public SimulatedSettingJob(Set<String> requests, SettingManager setman, ScheduledExecutorService exec, CacheHolder cacheHolder) throws JobException {
        super(requests);
        assert(setman != null);
        this.setman = setman;
        sReq = requests.toString();
        final ServantFactory sFactory = new ServantFactory(cacheHolder);
        for(String r : requests) {
            final Servant s = sFactory.createServant(r);
            if(!(s instanceof Cache))
                throw new JobException(72, -98, "No settable: " + r);
            // Keyed by the request text as given, so setData must use the same spelling to find
            // the cache.
            caches.put(r, (Cache)s);
        }
        log.info("Created " + this);
    }
    
    @Override
    public boolean isSettingEnabled() {
      return setman.isSettingEnabled();
    }
    
    @Override
    public synchronized void dispose() {
        // synchronized service method
        if(isDisposed())
            return;
        super.dispose();
        caches.clear();
        log.info("Disposed " + this);
    }
    
    @Override
    public synchronized void setData(String request, DAQData.Reply reply) throws JobException {
        // synchronized service method
        if(request == null || reply == null)
            throw new NullPointerException();
        // Checked on each call, so disabling setting in the shared manager blocks later writes
        // from jobs already built.
        if(!setman.isSettingEnabled())
            throw new JobException(72, -94, "Setting disabled");
        final Cache c = caches.get(request);
        // A request this job was not made for is ignored without error.
        if(c == null)
            return;
        // Notifies subscribed reading jobs on this thread, while this job's lock and the cache's
        // lock are both held.
        c.setValue(reply);
    }

    @Override
    public String toString() {
        return "SimulatedSettingJob[request=" + sReq + "]";
    }

    private static final Logger log = Logger.getLogger(SimulatedSettingJob.class.getName());
    private final Map<String, Cache> caches = new HashMap<String, Cache>();
    private final SettingManager setman;
    private final String sReq;
}
