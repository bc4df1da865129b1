/*
 * Holds the request string a servant answers and the set of reading jobs subscribed to it, and
 * pushes each new reply to all of them, tagged with that string. Subclasses decide when a reply is
 * produced.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.proto.DAQData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AbstractServant implements Servant {
    
    /**
     * A copy-on-write set lets fireDataChanged iterate while jobs register or unregister from
     * other threads; adding the same job twice keeps one entry.
     */
    private final Set<SimulatedReadingJob> jobs = new CopyOnWriteArraySet();
    private final String dataRequest;
    
    protected AbstractServant(String dataRequest) {
        if(dataRequest == null)
            throw new NullPointerException();
        this.dataRequest = dataRequest;
    }
    
    @Override
    public String getDataRequest() {
        return dataRequest;
    }
    
    @Override
    public void register(SimulatedReadingJob job) {
        if(job == null)
            throw new NullPointerException();
        jobs.add(job);
    }
    
    @Override
    public void unregister(SimulatedReadingJob job) {
        if(job == null)
            throw new NullPointerException();
        jobs.remove(job);
    }
    
    public void fireDataChanged(DAQData.Reply reply) {
        for(SimulatedReadingJob job : jobs)
            job.fireDataChanged(dataRequest, reply);
    }
}
