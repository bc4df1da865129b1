/*
 * Serves jobs in-process instead of over a network connection: for each distributed job it builds
 * a local proxy that runs the work through a JobFactory. Reading and setting client jobs are the
 * only kinds supported; the proxy is initialised with this interface's properties before it is
 * returned. Disposal is left to subclasses.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LocalInterface implements RemoteInterface {
    
    private static final Logger log = Logger.getLogger(LocalInterface.class.getName());
    
    
    private final Properties props;
    
    
    protected final JobFactory factory;
    
    
    protected LocalInterface(Properties props, JobFactory factory) {
        if (props == null) throw new NullPointerException();
        if (factory == null) throw new NullPointerException();
        // The given properties become defaults of a new object, so lookups fall through to them
        // while puts on the copy stay local.
        this.props = new Properties(props);
        this.factory = factory;
    }
    
    
    @Override
    public JobProxy<?> obtainProxy(DistributedJob job) throws Exception {
        
        // Checked before building a proxy so no new work starts once disposed.
        if (isDisposed()) throw new DisposedObjectException();
        
        LocalJobProxy<?> proxy = createProxy(job);
        proxy.init(props);
            
        log.log(Level.FINE, "Created local job proxy {0}", proxy);
        
        return proxy;
    }
    
    
    /**
     * Picks the proxy by the job's runtime type; any other job type fails with
     * IllegalArgumentException.
     */
    private LocalJobProxy<?> createProxy(DistributedJob job) throws Exception {
        
        if (job instanceof ClientReadingJob)
            return new LocalReadingJobProxy((ClientReadingJob)job, factory, job.getContext());
        
        if (job instanceof ClientSettingJob)
            return new LocalSettingJobProxy((ClientSettingJob)job, factory, job.getContext());
        
        throw new IllegalArgumentException("Unsupported job type");
    }
    
    
    @Override
    public abstract boolean isDisposed();
        
    @Override
    public abstract void dispose();
    
}
